package org.brametia.africa.ui.nav

import androidx.navigation.PopUpToBuilder

// Empty popUpTo options block.
object EmptyPopUpTo : (PopUpToBuilder) -> Unit {

    /**
     * Sets nothing, so popUpTo keeps defaults: not inclusive, state not saved.
     */
    override fun invoke(builder: PopUpToBuilder) = Unit
}
