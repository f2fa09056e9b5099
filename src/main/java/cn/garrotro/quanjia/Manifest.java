/*
 * Exposes one custom permission name as a constant for code references.
 */
package cn.garrotro.quanjia;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="cn.garrotro.quanjia.permission.JPUSH_MESSAGE";
    }
}
