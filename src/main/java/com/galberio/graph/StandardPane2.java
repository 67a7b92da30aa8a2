package com.galberio.graph;

/**
 * The phase layouts of a UPS: three-phase in and out, three-phase in and
 * single-phase out, single-phase in and out.
 */
public class StandardPane2 {
    public enum Type {TRITRI, TRIMONO, MONOMONO}
}
