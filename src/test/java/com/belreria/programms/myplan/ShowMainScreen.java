/*
 * Starts MainActivity as the other tests do and reports what it shows, both as text and as an
 * image. The rows come from the shared rows helper. The native graphics mode makes draw produce
 * real pixels for the saved bitmap.
 */
package com.belreria.programms.myplan;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.belreria.programms.myplan.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Not a test of its own: the README's start command. Launches MainActivity from the manifest,
 * prints what its screen shows and saves it as target/main-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowMainScreen extends AppTestBase {

    @Test
    public void show() throws Exception {
        MainActivity activity = startMain().get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        System.out.println("title: " + toolbar.getTitle() + "\nsubtitle: " + toolbar.getSubtitle());
        TabLayout tabs = activity.findViewById(R.id.main_tablayout);
        for (int i = 0; i < tabs.getTabCount(); i++) System.out.println("tab: " + tabs.getTabAt(i).getText());
        for (String row : rows(currentList(activity))) System.out.println("row: " + row);
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which follows the screen qualifiers set
        // on AppTestBase.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // FileOutputStream creates no folders, so target must already exist in the working
        // directory; PNG ignores the quality value 100.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/main-screen.png");
    }
}
