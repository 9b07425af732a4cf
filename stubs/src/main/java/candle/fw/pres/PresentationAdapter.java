// Stand-in for the host console framework's presentation adapter (candle.fw.pres); not the vendor's code.
package candle.fw.pres;

import candle.fw.model.MutablePBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PropertySet;
import candle.fw.util.FailedOperationException;

/**
 * An adapter that shows a view in a workspace. The console keeps the view's settings in its state:
 * it fills the state and calls updateComponentFromState when it restores the view, calls
 * updateComponentFromModel to show it, and updateStateFromComponent before it saves the state.
 */
public class PresentationAdapter extends Adapter
{
    private final MutablePBased state_ = new PropertySet();
    private final Navigator navigator_ = new Navigator();

    public MutablePBased getState()
    {
        return state_;
    }

    public Navigator getNavigator()
    {
        return navigator_;
    }

    /** The workspace showing this adapter: in the stand-in console each view is its own workspace. */
    public Adapter getWorkspace()
    {
        return this;
    }

    public void updateComponentFromState()
    {
    }

    public void updateStateFromComponent()
    {
    }

    public void updateComponentFromModel(PBasedModel model) throws FailedOperationException
    {
    }

    /** Called when the console brings the view to the front. */
    public void activate()
    {
    }
}
