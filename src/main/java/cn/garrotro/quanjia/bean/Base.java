package cn.garrotro.quanjia.bean;

import java.io.Serializable;

/**
 * Root of the serializable beans; carries the notice counts a response may bring along.
 */
public abstract class Base implements Serializable {

	/**
	 * Fixed so serialized copies stay readable after the class changes.
	 */
	private static final long serialVersionUID = 1L;

	protected Notice notice;
}
