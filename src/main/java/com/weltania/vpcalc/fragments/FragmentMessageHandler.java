/*
 * Receives integer message codes through one method; RESET_ASSESS is the one defined code.
 */
package com.weltania.vpcalc.fragments;

public interface FragmentMessageHandler {

    public static final int RESET_ASSESS = 0x1;

    public void handleFragmentMessage(int msg);

}
