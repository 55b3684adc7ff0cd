/*
 * Copies posts with their categories and attachments between a parsed RootObject and the local
 * tables, and rebuilds a RootObject from those tables. insert first blacklists post ids already
 * stored, then saves the rest and reports progress to a splash-screen bar on the UI thread. get
 * loads posts, categories and attachments separately and joins them in memory by post_id. The
 * context must be an Activity for insert, because it is cast to post progress updates.
 */
package com.valvolix.fubiz.manager;

import android.app.Activity;
import android.content.Context;

import com.valvolix.fubiz.MyApplication;
import com.valvolix.fubiz.R;
import com.valvolix.fubiz.customview.CustomLoadingSplashscreenView;
import com.valvolix.fubiz.jsonobject.Attachment;
import com.valvolix.fubiz.jsonobject.Category;
import com.valvolix.fubiz.jsonobject.Post;
import com.valvolix.fubiz.jsonobject.RootObject;
import com.valvolix.fubiz.sql.Model_Attachment;
import com.valvolix.fubiz.sql.Model_Category;
import com.valvolix.fubiz.sql.Model_Post;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Bdd {

    private Context context = null;
    /**
     * Running progress value for insert; it is reset to the caller's start value on each call.
     */
    private float iPourcent = 0;
    /**
     * Ids skipped by insert. The list is never cleared, so an id added by one call is still
     * skipped by later calls on the same instance.
     */
    List<Integer> black_list = new ArrayList<Integer>();

    public Bdd(Context context_tmp) {
        context = context_tmp;
    }

    /**
     * Removes null posts from the list in place and blacklists the ids that already have a row.
     * Despite the name, posts already stored stay in the list; insert skips them through
     * black_list.
     */
    public void keepOnlyPostNotInBdd(List<Post> list_post) {
        Model_Post post_model = new Model_Post(context);
        Iterator<Post> post_iterator = list_post.iterator();
        while (post_iterator.hasNext()) {
            Post current_post = post_iterator.next();
            if (current_post == null) {
                post_iterator.remove();
            } else {
                if (post_model.countRowWithId(current_post.post_id) > 0) {
                    black_list.add(current_post.post_id);
                }
            }
        }
    }

    // Remplis la Bdd a partir d'un objet JSON
    public void insert(RootObject rootObject, final int pourcentForInsert,
                       final int iPourcent_beg) {
        // On controle si la liste des records du JSON ne contient pas de
        // record dans la BDD
        // Dans ce cas on met le record en liste noire pour ne pas le reajouter
        keepOnlyPostNotInBdd(rootObject.posts);

        // Each model is built once here and reused for every post in the loop.
        Model_Post post_model = new Model_Post(context);
        Model_Category category_model = new Model_Category(context);
        Model_Attachment attachment_model = new Model_Attachment(context);
        // Splits the caller's share of the bar across all posts, skipped ones included: 30 points
        // over 10 posts gives 3 per post. An empty list gives infinity or NaN, but then the loop
        // never runs.
        final float pourcentForOneimg = ((float) pourcentForInsert)
                / (rootObject.posts.size());
        iPourcent = iPourcent_beg;

        // Progress is posted for every post, so the bar moves evenly whether a post is saved or
        // skipped.
        for (final Post post : rootObject.posts) {
            // Si le record ne se trouve pas dans la BDD on l'ajoute a celle-ci
            if (!black_list.contains(post.post_id)) {

                if (post.post_categories != null) {
                    if (post.post_categories.size() > 0) {
                        for (Category category : post.post_categories) {
                            // Categories and attachments are saved before the post itself.
                            category_model.Save(category); // Enregistre la
                            // categorie du
                            // post dans la
                            // bdd
                        }
                    }
                }

                if (post.post_mainAttachment != null) {
                    attachment_model.Save(post.post_mainAttachment);
                }

                if (post.post_attachments != null) {
                    if (post.post_attachments.size() > 0) {
                        for (Attachment attachment : post.post_attachments) {
                            attachment_model.Save(attachment); // Enregistre
                            // l'attachement
                            // du post dans
                            // la bdd
                        }
                    }
                }

                post_model.Save(post);


            }

            // Mets a jour la progressBar
            final float pourcent = iPourcent;
            ((Activity) context).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // The bar is updated only while the splash-screen view is in the current
                    // layout.
                    if (((Activity) context)
                            .findViewById(R.id.progressbar_splashscreen) != null) {
                        ((CustomLoadingSplashscreenView) ((Activity) context)
                                .findViewById(R.id.progressbar_splashscreen))
                                .set_pourcent(pourcent);
                    }
                }
            });
            // Incremente le pourcentage de remplissage de la prograssbar
            iPourcent += pourcentForOneimg;
        }
    }

    // Retourne un objet JSON avec les records figurant dans la BDD
    public RootObject get(String category_name) {
        RootObject ObjJson = new RootObject();
        Model_Post post_model = new Model_Post(context);
        Model_Category category_model = new Model_Category(context);
        Model_Attachment attachment_model = new Model_Attachment(context);

        List<Category> list_category = new ArrayList<>();
        List<Attachment> list_attachment = new ArrayList<>();

        // The video branch fills only posts and attachments; list_category stays empty, so those
        // posts get no categories. A null name loads every row in the other branch.
        if (category_name != null && category_name.equals(MyApplication.FUBIZ_TV)) {
            ObjJson.posts = post_model.getFubizTv();
            list_attachment = attachment_model.getFubizTv();
        } else {
            ObjJson.posts = category_name == null ? post_model.GetAll() : post_model.GetAllWithCategory(category_name);
            list_category = category_name == null ? category_model.GetAll() : category_model.GetAllWithCategory(category_name);
            list_attachment = category_name == null ? attachment_model.GetAll() : attachment_model.GetAllWithCategory(category_name);
        }

        // For each post, scans the full category and attachment lists for matching post_ids, so
        // the cost grows with posts times rows.
        for (int i = 0; ObjJson.posts != null && i < ObjJson.posts.size(); i++) {
            final int post_id = ObjJson.posts.get(i).post_id;
            for (Category category : list_category) {
                if (category != null && category.post_id == post_id) {
                    ObjJson.posts.get(i).post_categories.add(category);
                }
            }
            for (Attachment attachment : list_attachment) {
                if (attachment != null && attachment.post_id == post_id) {
                    // An attachment flagged 1 becomes the main one; if several are flagged, the
                    // last one scanned wins.
                    if (attachment.attachment_is_main_img == 1) {
                        ObjJson.posts.get(i).post_mainAttachment = attachment;
                    } else {
                        ObjJson.posts.get(i).post_attachments.add(attachment);
                    }
                }
            }

            // Puts the main attachment first in post_attachments, so the list holds every image
            // with the main one at index 0.
            if (ObjJson.posts.get(i).post_mainAttachment != null) {
                ObjJson.posts.get(i).post_attachments.add(0, ObjJson.posts.get(i).post_mainAttachment);
            }
        }

        return ObjJson;
    }
}
