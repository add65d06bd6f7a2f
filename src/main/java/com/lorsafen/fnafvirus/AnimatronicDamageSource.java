/*
 * Damage source for hits by an animatronic: it stores the attacker's kind when built and gives a
 * death message whose translation key ends in that kind's id.
 */
package com.lorsafen.fnafvirus;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;

public final class AnimatronicDamageSource extends DamageSource
{
    private final AnimatronicKind kind;

    public AnimatronicDamageSource(Holder<DamageType> type, AnimatronicEntity attacker)
    {
        super(type, attacker);
        kind = attacker.getKind();
    }

    @Override
    public Component getLocalizedDeathMessage(LivingEntity victim)
    {
        // The victim's name is passed as the translation's only argument.
        return Component.translatable("death.attack.fnafvirus." + kind.id(), victim.getName());
    }
}
