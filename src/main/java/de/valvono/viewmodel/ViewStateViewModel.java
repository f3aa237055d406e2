/*
 * Keeps a DocumentEditState in an AndroidX ViewModel so it outlives configuration changes.
 */
package de.valvono.viewmodel;

import androidx.lifecycle.ViewModel;

import de.valvono.ui.DocumentEditState;

public class ViewStateViewModel extends ViewModel {
    public DocumentEditState viewState;
}
