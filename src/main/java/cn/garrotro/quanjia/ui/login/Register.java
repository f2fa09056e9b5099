/*
 * Declares an empty Register class with no fields or methods.
 */
package cn.garrotro.quanjia.ui.login;

public class Register {}
