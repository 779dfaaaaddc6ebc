/**
 * Shows a value against two limits from the model. link writes a title made of bundle string 10
 * and a tier label in brackets, plus the model's min and clamped values, then calls refreshGauges.
 * refreshGauges prints the model's max value and sets two sprites by how it compares with those
 * limits, using the sprites fetched in initialize. values and maxes each hold nine bundle integers
 * and are zeroed on release.
 */
public final class StatusPanel extends ScreenTask 
{

	public final int getLayoutId() 
	{
		return 0;
	}

	public final void initialize() 
	{
		super.initialize();
		label = (TextBlock)Bundle.getObject(7, spriteHandle.sprite);
		gauge = (SpriteLayer)Bundle.getObject(8, spriteHandle.sprite);
		bar = (SpriteLayer)Bundle.getObject(9, spriteHandle.sprite);
		for (int i = 0; i < 9; i++)
		{
			values[i] = ((Integer)Bundle.getObject(28 + i, spriteHandle.sprite)).intValue();
			maxes[i] = ((Integer)Bundle.getObject(19 + i, spriteHandle.sprite)).intValue();
		}
	}

	public final int getSecondaryLayoutId() 
	{
		return 1;
	}

	public final int getOverlayLayoutId() 
	{
		return 2;
	}

	public final void link() 
	{
		super.link();
		Bundle bundle = spriteHandle.sprite;
		TextBlock block = (TextBlock)Bundle.getObject(4, bundle);
		NullTermString text = new NullTermString((NullTermString)Bundle.getObject(10, bundle));
		// The tier picks which string from index 11 on is used as the label. Example: tier 1 reads
		// string 12, so the title is string 10 followed by " (", it and ")".
		NullTermString levelText = (NullTermString)Bundle.getObject(11 + GameSession.getTier(model.context), bundle);
		NullTermString.concat(StringUtils.toShortArray(" (").chars, text);
		NullTermString.concat(levelText.chars, text);
		NullTermString.concat(StringUtils.toShortArray(")").chars, text);
		TextBlock.setText(text, block);
		block = (TextBlock)Bundle.getObject(5, bundle);
		text = new NullTermString(model.getMinValue());
		TextBlock.setText(text, block);
		block = (TextBlock)Bundle.getObject(6, bundle);
		text = new NullTermString(model.getClampedValue());
		TextBlock.setText(text, block);
		refreshGauges(this);
	}

	public final int getFirstActionId() 
	{
		return 3;
	}

	public final int getEnterEffectId() 
	{
		return 18;
	}

	public final int getEnterTiming() 
	{
		return 100;
	}
	
	public static void refreshGauges(StatusPanel panel)
	{
		int value = panel.model.getMaxValue();
		TextBlock label = panel.label;
		TextBlock.setText(new NullTermString(value), label);
		// Each sprite goes to frame 2 at its limit, otherwise to frame 0 unless it already shows
		// frame 1, which is kept. Example: min 10, clamped 100 and max 100 give gauge frame 2 and
		// leave bar on frame 0 or 1.
		int atMin = value <= panel.model.getMinValue() ? 1 : 0;
		int atClamped = value >= panel.model.getClampedValue() ? 1 : 0;
		SpriteLayer gauge = panel.gauge;
		SpriteLayer bar = panel.bar;
		if (atClamped != 0)
			SpriteLayer.setFrame(2, gauge);
		else
		if (gauge.frameIndex != 1)
			SpriteLayer.setFrame(0, gauge);
		if (atMin != 0)
			SpriteLayer.setFrame(2, bar);
		else
		if (bar.frameIndex != 1)
			SpriteLayer.setFrame(0, bar);
	}

	public final void release() 
	{
		label = null;
		gauge = null;
		bar = null;
		for (int i = 0; i < values.length; i++)
			values[i] = 0;
		for (int i = 0; i < maxes.length; i++)
			maxes[i] = 0;
		super.release();
	}
	
	public StatusPanel(EventHandler handler, ChildContainer parent, TimedState model)
	{
		super(1998909, handler, parent);
		maxes = null;
		this.model = model;
		values = new int[9];
		maxes = new int[9];
	}
	
	public TimedState model;
	public SpriteLayer gauge, bar;
	public TextBlock label;
	public int[] values = null;
	public int[] maxes = null;

}
