package com.galberio.data;

/**
 * Gauge
 */
public interface Gauge {

    /**
     * Set reset from
     *
     * @param value from
     */
    public void resetFrom(int value);

    public void decrement();

    public void increment();

    /**
     * Set max
     *
     * @param max value
     */
    public void setMax(int max);

    /**
     * Set value
     *
     * @param value value
     */
    public void setValue(int value);

}
