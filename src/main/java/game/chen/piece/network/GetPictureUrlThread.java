/*
 * Fetches image addresses for a list of search names in parallel. Each name becomes one task on
 * the shared executor, which builds a search-page address, downloads it synchronously and scrapes
 * image sources from the HTML. Results reach the listener per name through onSuccess, on executor
 * threads rather than the caller's thread. A failure counter shared by all tasks of one start call
 * lets the first five failures each trigger one retry; later failures go to onFail.
 */
package game.chen.piece.network;

import android.util.Log;

import game.chen.piece.MyApplication;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class GetPictureUrlThread {
    private static final String TAG = "GetPictureUrlThread";
    private int mPicNumber;
    private List<String> mSearchList;
    /**
     * Counts failed first attempts across all tasks of the current start call and is reset at each
     * start.
     */
    int failNum = 0;
    private ProcessListener mListener;

    public interface ProcessListener {
        void onSuccess(String name, List<String> list);

        void onFail();
    }

    /**
     * The search page's address, followed by the search word; the system property
     * piece.search.url takes its place when set.
     */
    private static String searchUrl() {
        return System.getProperty("piece.search.url", "https://pixabay.com/zh/photos/?q=");
    }

    public GetPictureUrlThread(int number, List<String> searchList, ProcessListener listener) {
        mPicNumber = number;
        mSearchList = searchList;
        mListener = listener;
    }

    public void start() {
        failNum = 0;
        for (final String name : mSearchList) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {

                    // The query word is the part between the first and any second hyphen, e.g.
                    // "a-cat" gives "cat"; a name with no hyphen throws
                    // ArrayIndexOutOfBoundsException inside the task.
                    String pageUrl = searchUrl() + name.split("-")[1] + "&hp=&image_type=all&order=upcoming&cat=&min_width=&min_height=";
                    Log.d(TAG, "pageUrl:" + pageUrl);
                    try {
                        Response response = OkHttpUtil.getSync(pageUrl);
                        String res = response.body().string();
                        List<String> urlList = getImgUrlByHtml_pixabay(res, mPicNumber);
                        mListener.onSuccess(name, urlList);

                    } catch (IOException e) {
                        failNum ++ ;
                        e.printStackTrace();
                        Log.d(TAG, "IOException");
                        // failNum > 5 means the sixth and later failures call onFail, while
                        // earlier ones schedule one retry.
                        if(failNum > 5){
                            mListener.onFail();
                        }else{
                            reUpdate(name);
                        }

                    }

                }
            };
            MyApplication.mExecutor.execute(runnable);
        }
    }
    /**
     * A single retry of the same request; its failure goes straight to onFail without changing
     * failNum, so a name is tried at most twice.
     */
    public void reUpdate(final String name){
        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                String pageUrl = searchUrl() + name.split("-")[1] + "&hp=&image_type=all&order=upcoming&cat=&min_width=&min_height=";
                Log.d(TAG, "pageUrl:" + pageUrl);
                try {
                    Response response = OkHttpUtil.getSync(pageUrl);
                    String res = response.body().string();
                    List<String> urlList = getImgUrlByHtml_pixabay(res, mPicNumber);
                    mListener.onSuccess(name, urlList);

                } catch (IOException e) {
                    e.printStackTrace();
                    Log.d(TAG, "IOException");
                    mListener.onFail();
                }

            }
        };
        MyApplication.mExecutor.execute(runnable);
    }

    /**
     * Percent-encodes the name as UTF-8 form data; null is returned only if that encoding were
     * unsupported.
     */
    private String getUrlCode(String name) {
        String url = null;
        try {
            url = URLEncoder.encode(name, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return url;
    }


    // parse pixabay
    private List<String> getImgUrlByHtml_pixabay(String html, int number) {

        List<String> list = new ArrayList<>();
        Document doc = Jsoup.parse(html);
        Elements eles = doc.select("div.item img");
        // Clamps the count to the matches: with number 10 and 3 matching images, three sources are
        // returned, and with no matches the list is empty.
        if (eles.size() < number) number = eles.size();
        for (int i = 0; i < number; i++) {
            String src = eles.get(i).attr("src");
            list.add(src);
        }
        return list;
    }

    // parse pexels
    private List<String> getImgUrlByHtmlFromPexels(String html, int number) {
        List<String> list = new ArrayList<>();
        Document doc = Jsoup.parse(html);
        Elements eles = doc.select("div.photos img");
        for (int i = 0; i < number; i++) {
            String src = eles.get(i).attr("src");
            list.add(src);
        }
        return list;
    }


}
