/*
 * An eagerly created singleton holding a certificate string and a Y/N flag. Both are public and
 * mutable for any caller through getInstance.
 */
package com.prisatia.aEZLink;

public class SpendBankedToRedeemed {
    private static SpendBankedToRedeemed ourInstance = new SpendBankedToRedeemed();
    public String certToAdd="";
    public String needToAdd="N";

    public static SpendBankedToRedeemed getInstance() {
        return ourInstance;
    }

    private SpendBankedToRedeemed() {
    }
}
