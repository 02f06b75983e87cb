/*
 * Callback for when the introduction flow ends.
 */
package com.ixvoza.usagemanger.fragments.intro;

public interface IIntroListener {
	
	void onIntroFinish();

}
