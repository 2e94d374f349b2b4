/*
 * Downloads one image over HTTP on a background thread and decodes it into a Bitmap.
 * doInBackground fetches urls[0] with a new DefaultHttpClient and copies the body into memory in
 * 128-byte reads, publishing the fraction received after each read. It then decodes the collected
 * bytes. A protocol or I/O error, or an entity without content, gives null. The finally block
 * closes both streams and shuts the connection manager down on every path.
 */
package com.welleno.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadImgTask extends AsyncTask<String, Float, Bitmap> {
    @Override
    public Bitmap doInBackground(String... urls) {
        HttpClient mHttpClient = new DefaultHttpClient();
        HttpGet mHttpGet = new HttpGet(urls[0]);
        InputStream in = null;
        ByteArrayOutputStream baos = null;
        try {
            HttpResponse mHttpResponse = mHttpClient.execute(mHttpGet);
            HttpEntity mHttpEntity = mHttpResponse.getEntity();
            // getContentLength is -1 when the length is unknown, so the published fractions are
            // then negative.
            final long contentLength = mHttpEntity.getContentLength();
            if ((in = mHttpEntity.getContent()) != null) {
                baos = new ByteArrayOutputStream();
                byte[] bytes = new byte[128];
                int count = 0, tmpCount = 0;
                while ((tmpCount = in.read(bytes)) != -1) {
                    baos.write(bytes, 0, tmpCount);
                    count += tmpCount;
                    publishProgress(count * 1.0f / contentLength);
                }
                byte[] data = baos.toByteArray();
                // decodeByteArray returns null when the bytes are not a decodable image.
                return BitmapFactory.decodeByteArray(data, 0, data.length);
            } else {
                return null;
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (baos != null) {
                    baos.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            mHttpClient.getConnectionManager().shutdown();
        }
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        super.onPostExecute(result);
    }
}
