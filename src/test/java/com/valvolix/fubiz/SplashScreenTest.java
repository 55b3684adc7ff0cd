package com.valvolix.fubiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.valvolix.fubiz.grid.IT_MainGridActivity;
import com.valvolix.fubiz.jsonobject.Post;
import com.valvolix.fubiz.manager.Bdd;
import com.valvolix.fubiz.manager.SdCard;
import com.valvolix.fubiz.sql.Model_Post;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land")
public class SplashScreenTest {

    @Before
    public void setUp() throws Exception {
        TestApp.start();
    }

    @Test
    public void firstStartStoresPageOneWithTvPostsAndImagesThenOpensTheGrid() {
        IT_SplashScreen splash = Robolectric.buildActivity(IT_SplashScreen.class).setup().get();
        Intent next = TestApp.idleUntil(() -> shadowOf(splash).getNextStartedActivity());

        assertEquals(IT_MainGridActivity.class.getName(), next.getComponent().getClassName());
        Model_Post posts = new Model_Post(RuntimeEnvironment.getApplication());
        assertEquals(40, posts.GetAll().size());
        assertEquals(5, posts.getFubizTv().size());
        Post newest = new Bdd(RuntimeEnvironment.getApplication()).get(null).posts.get(0);
        assertEquals("Un pavillon de verre à Lisbonne", newest.post_title_fr);
        assertTrue(SdCard.isFileExisting(MyApplication.fullPath + newest.post_mainAttachment.attachment_url.hashCode()));
    }
}
