/*
 * Declares an empty class that carries no fields or behaviour.
 */
package com.elvevio.jingin.bean;

public class Code {
}
