/*
 * Plain holder for a bucket name, a count and a list of ImageItem entries.
 */
package com.elvevio.jingin.util;

import java.util.List;

public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}
