/*
 * Holds seventeen named attribute values, each as a String with a plain getter and setter. No
 * field is checked, converted or defaulted. A field never set stays null, and any numeric meaning
 * has to be parsed by the caller. The setters accept null and empty text unchanged.
 */
package com.evnotro.wzry.common;

public class AttributeData {
	/**
	 * Fields keep the snake_case names used by the accessors below. Each accessor pair reads or
	 * writes exactly one field, so renaming a field means renaming both of its methods too.
	 */
	private String attack_damage;
	private String armor_penetration;
	private String attack_speed;
	private String critical_strike_chance;
	private String critical_damage;
	private String life_steal;
	private String ability_power;
	private String magic_penetration;
	private String mana;
	private String mana_regen;
	private String cooldown_reduction;
	private String spell_vamp;
	private String health;
	private String armor;
	private String magic_resist;
	private String health_regen;
	private String movement_speed;
	/**
	 * Accessors come in the same order as the fields, getter before setter, with no side effects.
	 */
	public String getAttack_damage() {
		return attack_damage;
	}
	public void setAttack_damage(String attack_damage) {
		this.attack_damage = attack_damage;
	}
	public String getArmor_penetration() {
		return armor_penetration;
	}
	public void setArmor_penetration(String armor_penetration) {
		this.armor_penetration = armor_penetration;
	}
	public String getAttack_speed() {
		return attack_speed;
	}
	public void setAttack_speed(String attack_speed) {
		this.attack_speed = attack_speed;
	}
	public String getCritical_strike_chance() {
		return critical_strike_chance;
	}
	public void setCritical_strike_chance(String critical_strike_chance) {
		this.critical_strike_chance = critical_strike_chance;
	}
	public String getCritical_damage() {
		return critical_damage;
	}
	public void setCritical_damage(String critical_damage) {
		this.critical_damage = critical_damage;
	}
	public String getLife_steal() {
		return life_steal;
	}
	public void setLife_steal(String life_steal) {
		this.life_steal = life_steal;
	}
	public String getAbility_power() {
		return ability_power;
	}
	public void setAbility_power(String ability_power) {
		this.ability_power = ability_power;
	}
	public String getMagic_penetration() {
		return magic_penetration;
	}
	public void setMagic_penetration(String magic_penetration) {
		this.magic_penetration = magic_penetration;
	}
	public String getMana() {
		return mana;
	}
	public void setMana(String mana) {
		this.mana = mana;
	}
	public String getMana_regen() {
		return mana_regen;
	}
	public void setMana_regen(String mana_regen) {
		this.mana_regen = mana_regen;
	}
	public String getCooldown_reduction() {
		return cooldown_reduction;
	}
	public void setCooldown_reduction(String cooldown_reduction) {
		this.cooldown_reduction = cooldown_reduction;
	}
	public String getSpell_vamp() {
		return spell_vamp;
	}
	public void setSpell_vamp(String spell_vamp) {
		this.spell_vamp = spell_vamp;
	}
	public String getHealth() {
		return health;
	}
	public void setHealth(String health) {
		this.health = health;
	}
	public String getArmor() {
		return armor;
	}
	public void setArmor(String armor) {
		this.armor = armor;
	}
	public String getMagic_resist() {
		return magic_resist;
	}
	public void setMagic_resist(String magic_resist) {
		this.magic_resist = magic_resist;
	}
	public String getHealth_regen() {
		return health_regen;
	}
	public void setHealth_regen(String health_regen) {
		this.health_regen = health_regen;
	}
	public String getMovement_speed() {
		return movement_speed;
	}
	public void setMovement_speed(String movement_speed) {
		this.movement_speed = movement_speed;
	}
}
