/*
 * Captures the full argument list of redeemScreenContent so it can be called again later: invoking
 * this two-argument function with a Composer and an Integer forwards the stored state, callbacks,
 * modifier and two int flags unchanged, together with those two values.
 */
package org.brametia.africa.ui.points;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class RedeemScreenKt$$ExternalSyntheticLambda3 implements Function2 {
    public final RedeemUiState state;
    public final Function0 action1;
    public final Function1 select1;
    public final Function1 select2;
    public final Function0 action2;
    public final Modifier modifier;
    public final int changed;
    public final int defaults;

    public RedeemScreenKt$$ExternalSyntheticLambda3(RedeemUiState state, Function0 action1, Function1 select1,
            Function1 select2, Function0 action2, Modifier modifier, int changed, int defaults) {
        this.state = state;
        this.action1 = action1;
        this.select1 = select1;
        this.select2 = select2;
        this.action2 = action2;
        this.modifier = modifier;
        this.changed = changed;
        this.defaults = defaults;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The casts assume the first argument is a Composer and the second an Integer; anything
        // else throws ClassCastException before the content function runs.
        return RedeemScreenKt.redeemScreenContent(this.state, this.action1, this.select1, this.select2, this.action2, this.modifier, this.changed, this.defaults, (Composer) obj, (Integer) obj2);
    }
}
