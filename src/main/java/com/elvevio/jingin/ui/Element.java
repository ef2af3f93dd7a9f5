package com.elvevio.jingin.ui;

public class Element {

	private String contentText;
	private int level;
	private long id;
	private long parendId;
	private boolean hasChildren;
	private boolean isExpanded;

	public Element(String contentText, int level, long id, long parendId,
			boolean hasChildren, boolean isExpanded) {
		this.contentText = contentText;
		this.level = level;
		this.id = id;
		this.parendId = parendId;
		this.hasChildren = hasChildren;
		this.isExpanded = isExpanded;
	}

	public String getContentText() {
		return contentText;
	}

	public int getLevel() {
		return level;
	}

	public long getId() {
		return id;
	}

	public long getParendId() {
		return parendId;
	}

	public boolean isHasChildren() {
		return hasChildren;
	}

	public boolean isExpanded() {
		return isExpanded;
	}

	public void setExpanded(boolean isExpanded) {
		this.isExpanded = isExpanded;
	}
}
