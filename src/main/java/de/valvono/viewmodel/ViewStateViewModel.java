package de.valvono.viewmodel;

import androidx.lifecycle.u;

import de.valvono.ui.DocumentEditState;

/**
 * Holds the document edit state so it outlives configuration changes.
 */
public class ViewStateViewModel extends u {
    public DocumentEditState viewState;
}
