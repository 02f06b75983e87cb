/*
 * Refresh hook that DetailsFragment calls on each details page during onUpdate.
 */
package com.ixvoza.usagemanger.fragments;

public interface ILegendProvider {
	public void updateContent();
}
