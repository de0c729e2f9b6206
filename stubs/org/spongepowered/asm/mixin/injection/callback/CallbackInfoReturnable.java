// Stand-in for Mixin's CallbackInfoReturnable: the return value an injector may read and replace.
package org.spongepowered.asm.mixin.injection.callback;

public final class CallbackInfoReturnable<R> {
    private R value;

    public CallbackInfoReturnable(R value) { this.value = value; }

    public boolean getReturnValueZ() { return (Boolean) value; }
    /**
     * Does not cancel; in Mixin, setting the return value also cancels.
     */
    public void setReturnValue(R value) { this.value = value; }
}
