/*
 * Base for drawer rows: every constructor hands control to the subclass init, and notyfy posts the
 * row's DrawerItem on the shared event bus.
 */
package pl.quaderex.publisher.talvivan.drower;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import pl.quaderex.publisher.talvivan.events.EventBusProvider;

public abstract class DrawerMenuItem extends FrameLayout implements View.OnClickListener{

	public DrawerMenuItem(Context context) {
		super(context);

		init(context);
	}

	public DrawerMenuItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init(context);
	}

	public DrawerMenuItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init(context);
	}
	
	
	/**
	 * Called from these constructors before any subclass constructor body runs, so it must not
	 * depend on anything that body sets.
	 */
	protected abstract void init(Context context);
    public abstract void destroy();


	
	protected void notyfy(DrawerItem item){
		EventBusProvider.getInstance().post(item);
	}
}
