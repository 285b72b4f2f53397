/*
 * Checks the frame shared by the base activities. BaseFragmentActivity keeps its loading page
 * shown with the title on it and puts set content into the content container. AboutActivity, built
 * on BaseActivity, hides that page and shows its own layout in the container.
 */
package com.wellelor.lib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellelor.screenreader.activity.AboutActivity;
import com.wellelor.screenreader_huawei.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Test
    public void showsTheLoadingPageThenTheContent() {
        // The fragment frame keeps its loading page up; the page carries the title.
        BaseFragmentActivity loading = Robolectric.buildActivity(BaseFragmentActivity.class).setup().get();
        // The title is set after setup and read from the loading page's title_text, so setTitle
        // reaches that page and not only the window.
        loading.setTitle("Loading");
        ViewGroup loadingContainer = loading.findViewById(R.id.loading_container);
        assertEquals(View.VISIBLE, loadingContainer.getVisibility());
        assertEquals("Loading", ((TextView) loadingContainer.findViewById(R.id.title_text)).getText());
        View content = new View(loading);
        loading.setContentView(content);
        // setContentView places the view as the first child of content_container instead of
        // replacing the window's content.
        assertSame(content, ((ViewGroup) loading.findViewById(R.id.content_container)).getChildAt(0));

        // A screen built on BaseActivity passes the loading page and shows its content.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        ViewGroup page = about.findViewById(R.id.loading_container);
        // The page is hidden, yet it still holds one child.
        assertEquals(View.GONE, page.getVisibility());
        assertEquals(1, page.getChildCount());
        ViewGroup aboutContent = about.findViewById(R.id.content_container);
        // tv_version sits directly under the layout root, so its parent being child 0 shows that
        // About's layout is inside the container.
        assertSame(about.findViewById(R.id.tv_version).getParent(), aboutContent.getChildAt(0));
    }
}
