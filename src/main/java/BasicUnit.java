public final class BasicUnit extends HealthEntity
{
    /**
     * Passes max HP, HP and attack straight to the base entity.
     */
    public BasicUnit(int maxHp, int hp, int attack)
    {
        super(maxHp, hp, attack);
    }

    public final void attachChannels()
    {
        super.attachChannels();
    }
}
