// Stand-in for the game's damage source, not the real class.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class DamageSource {
    private final DamageType type;
    private final Entity entity;

    public DamageSource(Holder<DamageType> type, Entity entity) {
        this(type.value(), entity);
    }

    DamageSource(DamageType type, Entity entity) {
        this.type = type;
        this.entity = entity;
    }

    public DamageType type() {
        return type;
    }

    public Entity getEntity() {
        return entity;
    }

    public Component getLocalizedDeathMessage(LivingEntity victim) {
        // Only the victim is named here; the game's message also names any attacker.
        return Component.translatable("death.attack." + type.msgId(), victim.getName());
    }
}
