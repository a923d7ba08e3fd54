/*
 * Downloads the voice data of one message into the app cache and returns the cached file. The file
 * lives under cacheDir/sound and is named by the MD5 of the full request URL, so a given message
 * and base URL map to one file that is reused without any network call once it exists. On a cache
 * miss it issues a GET carrying the app user agent, the decrypted stored cookie and an
 * X-Requested-With header, then copies the body to the file in 10 KB chunks. An IOException during
 * the download deletes the partial file and returns null.
 */
package jp.allania.android.task.message;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.allania.android.R;
import jp.allania.android.task.AbstractTask;
import jp.allania.android.util.ResourceUtil;
import jp.allania.android.util.StringUtil;
import jp.allania.android.util.UserAgentUtil;
import jp.allania.android.util.Utility;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class SoundDownloadTask extends AbstractTask {

    private final int mMessageId;

    /**
     * コンストラクタ
     *
     * @param ctx  自身へのコンテキスト
     */
    public SoundDownloadTask(Context ctx, int messageId) {
        super(ctx);
        mMessageId = messageId;
    }

    public File execute() {
        // パスを設定します
        String url = Utility.getBaseUrl(getContext());
        url += String.format(
                getContext().getString(R.string.api_path_message_voide),
                mMessageId);
        
        File cacheDir = new File(getContext().getCacheDir(), "sound");
        if(!cacheDir.exists()) {
            cacheDir.mkdir();
        }
        // The key hashes the whole URL, so a different base URL creates a new cache entry for the
        // same message.
        File file = new File(cacheDir, StringUtil.md5(url));
        if(!file.exists()) {
            // urlを指定して、HttpGet発行します。
            HttpGet request = new HttpGet(url);
            
            // User-Agentを付加させます。
            String userAgent = UserAgentUtil.getApplicationUserAgentString(getContext());
            request.setHeader("User-Agent", userAgent);
            // クッキーを付加させます
            final ResourceUtil res =
                new ResourceUtil(getContext());
            String cookieString = res.getPreferenceStringCrypted("Cookie", null);
            // The Cookie header value is read decrypted from the stored preference named Cookie,
            // with null as the default when none is stored.
            request.setHeader("Cookie", cookieString);

            request.setHeader("X-Requested-With", "XMLHttpRequest");

            DefaultHttpClient client = new DefaultHttpClient();

            try {
                HttpResponse response = client.execute(request);
                if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                    // A non-200 status is turned into an IOException so it shares the cleanup path
                    // below.
                    throw new IOException("HTTP " + response.getStatusLine().getStatusCode());
                }
                InputStream in = response.getEntity().getContent();
                // データを出力する
                int size;

                BufferedInputStream bufferedInputStream = new BufferedInputStream(in,
                        1024 * 10);

                BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(
                        new FileOutputStream(file, false), 1024 * 10);


                byte[] buffer = new byte[1024 * 10];
                // バッファに貯める
                while (-1 != (size = bufferedInputStream.read(buffer))) {
                	bufferedOutputStream.write(buffer, 0, size);
                }
    			// Flush secondary buffer on destination to physical memory
                bufferedOutputStream.flush();
                // close stream
                bufferedOutputStream.close();
                bufferedInputStream.close();
			} catch (FileNotFoundException e) {
				// Delete cache file if exist.
				e.printStackTrace();
				file.delete();
                // Returning null tells the caller nothing was downloaded; a file left by an
                // earlier successful run is returned as-is by the exists check.
                file = null;
			} catch (IOException e) {
				// Delete cache file if exist.
				e.printStackTrace();
				file.delete();
                file = null;
			}
        }
        return file;
    }
}
