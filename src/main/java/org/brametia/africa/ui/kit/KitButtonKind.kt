/*
 * Names the three button kinds: primary, secondary and destructive.
 */
package org.brametia.africa.ui.kit

enum class KitButtonKind
{
    Primary,
    Secondary,
    Destructive,
}
