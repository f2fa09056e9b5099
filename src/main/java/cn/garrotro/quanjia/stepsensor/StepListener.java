/*
 * Callback that a step detector calls once for each step it finds.
 */
package cn.garrotro.quanjia.stepsensor;

public interface StepListener {
    public void step(long timeNs);
}
