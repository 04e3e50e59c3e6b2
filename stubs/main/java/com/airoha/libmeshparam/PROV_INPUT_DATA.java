/*
 * Stand-in for an Airoha mesh SDK type, which no registry serves: what a provisioner gives a new
 * node.
 */
package com.airoha.libmeshparam;

public class PROV_INPUT_DATA {
    public int netkey_index;
    public byte[] netkey;
    public short address;
    public int flags;
    public int iv_index;
}
