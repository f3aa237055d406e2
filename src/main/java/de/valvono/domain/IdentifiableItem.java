/*
 * An ImageProvider that also exposes an int id for the item.
 */
package de.valvono.domain;

import de.valvono.ui.imagegallery.provider.ImageProvider;

public interface IdentifiableItem extends ImageProvider {

    int getId();
}
