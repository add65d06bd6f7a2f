// Stand-in for the game's player, not the real class.
package net.minecraft.world.entity.player;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public abstract class Player extends LivingEntity {
    private final String name;
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();

    // The UUID comes from the name, as for offline players, so a respawned player keeps it.
    protected Player(Level level, String name) {
        super(EntityType.PLAYER, level);
        this.name = name;
        setUUID(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public FoodData getFoodData() {
        return foodData;
    }

    public boolean isSpectator() {
        return false;
    }

    @Override
    public Component getName() {
        return Component.literal(name);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putInt("foodLevel", foodData.getFoodLevel());
        // Saturation is saved as the float's bit pattern inside an int here, while the game writes
        // it as a float and also saves exhaustion and the food tick timer.
        output.putInt("foodSaturationLevel", Float.floatToIntBits(foodData.getSaturationLevel()));
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        foodData.setFoodLevel(input.getIntOr("foodLevel", 20));
        foodData.setSaturation(Float.intBitsToFloat(input.getIntOr("foodSaturationLevel", Float.floatToIntBits(5.0F))));
    }

    @Override
    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        // Creative invulnerability blocks every damage source here, while the game lets sources
        // that bypass invulnerability through and also applies its damage game rules.
        return abilities.invulnerable || super.isInvulnerableTo(level, source);
    }
}
