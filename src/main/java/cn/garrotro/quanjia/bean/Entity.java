package cn.garrotro.quanjia.bean;

/**
 * Base of the beans parsed from a server response.
 */
public abstract class Entity extends Base {

	/**
	 * Adds nothing to Base; it marks the parsed beans.
	 */
	private static final long serialVersionUID = 1L;
}
