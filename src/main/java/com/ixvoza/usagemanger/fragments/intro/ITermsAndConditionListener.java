/*
 * Single callback fired when the terms are accepted.
 */
package com.ixvoza.usagemanger.fragments.intro;

public interface ITermsAndConditionListener {

    public void onAccept();
}
