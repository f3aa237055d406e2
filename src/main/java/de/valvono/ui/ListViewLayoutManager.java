/*
 * Linear layout manager built with a null Context through a protected constructor.
 */
package de.valvono.ui;

import androidx.recyclerview.widget.LinearLayoutManager;

public class ListViewLayoutManager extends LinearLayoutManager{
    protected ListViewLayoutManager()
    {
        super(null);
    }
}
