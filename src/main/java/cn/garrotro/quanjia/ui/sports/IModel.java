/*
 * Declares an empty interface with no methods, usable to mark model types.
 */
package cn.garrotro.quanjia.ui.sports;

public interface IModel {
}
