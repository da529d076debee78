package pl.quaderex.publisher.zooming.pages;

import pl.quaderex.publisher.zooming.pages.vertcial.VerticalPager;
import pl.quaderex.publisher.zooming.widget.FragmentZoomView;

/**
 * The reader holding the pages: it loads their images and opens what is tapped on them.
 */
public interface IMultiPage extends VerticalPager.OnListOfPageChanged, FragmentZoomView.OnPageDemand {
}
