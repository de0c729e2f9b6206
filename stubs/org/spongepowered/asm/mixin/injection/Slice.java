// Stand-in for Mixin's @Slice annotation, which MixinExtras' annotations name.
package org.spongepowered.asm.mixin.injection;

public @interface Slice {}
