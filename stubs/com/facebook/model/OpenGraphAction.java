/* Stand-in for Facebook's SDK 3 (not here): an Open Graph action. */
package com.facebook.model;

public interface OpenGraphAction extends GraphObject {
}
