/*
 * Lists an addon's downloadable files and turns each row's button into either a download or an
 * install action. bindViewHolder chooses between them from a saved-preferences flag, checked
 * against the file on disk. A download click starts a DownloadTask that fetches the file into the
 * shared maps folder off the UI thread; on success it sets the flag, switches the row to install
 * and shows a rewarded ad through the hosting DetailActivity. Install opens the saved file through
 * the FileProvider with a VIEW intent, and the flag keys, mapsPath and row positions must stay in
 * step across these steps.
 */
package app.mods.mine.modern.adapter;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.mods.mine.modern.R;
import app.mods.mine.modern.activity.DetailActivity;
import app.mods.mine.modern.model.MapItem;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class DownloadAdapter extends RecyclerView.Adapter {
   /**
    * Shared by every instance and rewritten by each constructor: the external storage root, then
    * the package name, then maps. Downloads, install intents and the folder creation in
    * onPreExecute all read it.
    */
   public static String mapsPath;
   Context context;
   MapItem addon;
   DetailActivity activity;

   /**
    * The context must be a DetailActivity, since this cast throws otherwise, and both the rewarded
    * ad and the permission request go through it.
    */
   public DownloadAdapter(Context context, MapItem addon) {
      this.context = context;
      this.addon = addon;
      mapsPath = Environment.getExternalStorageDirectory().toString() + "/" + context.getPackageName() + "/" + "maps";
      activity = (DetailActivity)context;
   }

   /**
    * One row per entry of the addon's file-name array.
    */
   public int getItemCount() {
      return this.addon.getFileNames().length;
   }

   public DownloadViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
      View v = LayoutInflater.from(this.context).inflate(R.layout.download_item, parent, false);
      return new DownloadViewHolder(v);
   }

   public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
      this.bindViewHolder((DownloadViewHolder)viewHolder, i);
   }

   public void bindViewHolder(final DownloadViewHolder holder, final int index) {
      holder.fileNameLabel.setText(this.addon.getFileNames()[index]);
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
      // A row counts as downloaded when the preference keyed by the id, an underscore, the file
      // name, then _saved holds 1; for id 7 and file a.zip the key is 7_a.zip_saved. Any other
      // value, including the default 0, means not downloaded.
      boolean isDownloaded = prefs.getInt(this.addon.getId() + "_" + this.addon.getFileNames()[index] + "_saved", 0) == 1;
      // The row is reset to the download look before branching because a recycled holder keeps the
      // install look from an earlier row.
      holder.downloadButton.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.button_download));
      holder.downloadIcon.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.download_white));
      holder.downloadLabel.setText(R.string.download);
      if(isDownloaded) {
         boolean isExists = (new File(mapsPath + '/' + this.addon.getFileNames()[index])).exists();
         // A flag without its file, for example after the folder was cleared, is reset to 0 and
         // the row offers the download again.
         if(!isExists) {
            prefs.edit().putInt(this.addon.getId() + "_" + this.addon.getFileNames()[index] + "_saved", 0).apply();
            // The file name is looked up with getAdapterPosition at click time rather than the
            // bound index, so the URL follows the row if the list moves.
            holder.downloadButton.setOnClickListener(new View.OnClickListener() {
               public void onClick(View v) {
                  (new DownloadTask(holder)).execute(new String[]{"https://addons.example/ftp/addons/" + DownloadAdapter.this.addon.getId() + "/" + DownloadAdapter.this.addon.getFileNames()[holder.getAdapterPosition()]});
               }
            });
         } else {
            // With both the flag and the file present, the row becomes an install button.
            holder.downloadButton.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.button_install));
            holder.downloadIcon.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.install_small_icon));
            holder.downloadLabel.setText(R.string.btn_install_text);
            holder.downloadButton.setOnClickListener(new View.OnClickListener() {
               public void onClick(View v) {
                  PackageManager pm = DownloadAdapter.this.context.getPackageManager();
                  try {
                     // getPackageInfo throws NameNotFoundException when the game package is
                     // absent, which skips straight to the install-the-game toast without building
                     // the intent.
                     pm.getPackageInfo("com.mojang.minecraftpe", PackageManager.GET_ACTIVITIES);
                     // The file is shared through the FileProvider authority instead of a file
                     // URI, and FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read it; the
                     // MIME type comes from the file's extension.
                     Uri uri = FileProvider.getUriForFile(DownloadAdapter.this.context, "app.mods.mine.modern.provider", new File(DownloadAdapter.mapsPath + '/' + DownloadAdapter.this.addon.getFileNames()[holder.getAdapterPosition()]));
                     MimeTypeMap myMime = MimeTypeMap.getSingleton();
                     Intent newIntent = new Intent("android.intent.action.VIEW");
                     String mimeType = myMime.getMimeTypeFromExtension(DownloadAdapter.this.getFileExtension(DownloadAdapter.this.addon.getFileNames()[holder.getAdapterPosition()]));
                     newIntent.setDataAndType(uri, mimeType);
                     newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                     newIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                     try {
                        // With no app registered for that type, startActivity throws
                        // ActivityNotFoundException and a toast is shown instead.
                        DownloadAdapter.this.activity.startActivity(newIntent);
                     } catch (ActivityNotFoundException e) {
                        Toast.makeText(DownloadAdapter.this.context, "No handler for this type of file.", Toast.LENGTH_LONG).show();
                     }
                  } catch (PackageManager.NameNotFoundException e) {
                     Toast.makeText(DownloadAdapter.this.context, "Please install Minecraft!", Toast.LENGTH_SHORT).show();
                  }
               }
            });
         }
      } else {
        holder.downloadButton.setOnClickListener(new View.OnClickListener() {
           public void onClick(View v) {
              (new DownloadTask(holder)).execute(new String[]{"https://addons.example/ftp/addons/" + DownloadAdapter.this.addon.getId() + "/" + DownloadAdapter.this.addon.getFileNames()[holder.getAdapterPosition()]});
           }
        });
      }
   }

   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
      return this.inflateViewHolder(viewGroup, i);
   }

   class DownloadViewHolder extends RecyclerView.ViewHolder {
      LinearLayout downloadButton;
      TextView downloadLabel;
      ImageView downloadIcon;
      TextView fileNameLabel;

      DownloadViewHolder(View itemView) {
         super(itemView);
         this.downloadButton = (LinearLayout)itemView.findViewById(R.id.btnDownload);
         this.downloadLabel = (TextView)itemView.findViewById(R.id.tvDownload);
         this.downloadIcon = (ImageView)itemView.findViewById(R.id.ivDownload);
         this.fileNameLabel = (TextView)itemView.findViewById(R.id.tvFileName);
      }
   }

   /**
    * Places a name inside the maps folder and throws IOException if its canonical path leaves that
    * folder. A trailing separator is added before the prefix test so that a sibling folder does
    * not pass. With base /s/maps, a.zip gives /s/maps/a.zip and passes, while ../maps2/a.zip gives
    * /s/maps2/a.zip, which does not start with /s/maps/ and is refused.
    */
   private File resolveMapFile(String name) throws IOException {
      File base = new File(mapsPath);
      File file = new File(base, name);
      String basePath = base.getCanonicalPath();
      if(!file.getCanonicalPath().startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator)) {
         throw new IOException("Invalid file name: " + name);
      }
      return file;
   }

   // Lower-cased extension, ignoring any query string, URL-encoded tail or path after it.
   private String getFileExtension(String uri) {
      // For a.ZIP?x=1 the query is cut to leave a.ZIP, the text after the last dot is ZIP, and the
      // result is zip; a name with no dot yields null.
      if(uri.indexOf("?") > -1) {
         uri = uri.substring(0, uri.indexOf("?"));
      }

      String extension;
      if(uri.lastIndexOf(".") == -1) {
         extension = null;
      } else {
         extension = uri.substring(uri.lastIndexOf(".") + 1);
         if(extension.indexOf("%") > -1) {
            extension = extension.substring(0, extension.indexOf("%"));
         }

         if(extension.indexOf("/") > -1) {
            extension = extension.substring(0, extension.indexOf("/"));
         }

         extension = extension.toLowerCase();
      }

      return extension;
   }

   /**
    * Downloads one file for one row. onPreExecute runs on the UI thread, creating the maps folder
    * if needed and showing the downloading label. doInBackground runs downloadFile on a worker
    * thread, and onPostExecute hands over to showResult back on the UI thread. success and
    * errorCode carry the outcome between the two threads.
    */
   @SuppressLint({"StaticFieldLeak"})
   class DownloadTask extends AsyncTask {
      DownloadViewHolder holder;
      boolean success;
      // Set to 1 after FileNotFoundException, which showResult reads as a storage-permission
      // failure; 0 otherwise, which is shown as a connection problem.
      int errorCode;
      File mapsDirectory;


      DownloadTask(DownloadViewHolder holder) {
         this.success = false;
         this.holder = holder;
      }

      protected String downloadFile(String... urls) {
         try {
            // The target is resolved before any network access, so a file name that escapes the
            // maps folder fails with IOException, reported as a connection problem, without
            // downloading anything.
            File target = DownloadAdapter.this.resolveMapFile(DownloadAdapter.this.addon.getFileNames()[this.holder.getAdapterPosition()]);
            URL url = new URL(urls[0]);
            URLConnection conexion = url.openConnection();
            int lenghtOfFile = conexion.getContentLength();
            byte[] buffer;
            try(DataInputStream stream = new DataInputStream(conexion.getInputStream())) {
               // getContentLength returns -1 when the server sends no length, and the body is then
               // gathered in 8192-byte chunks until the end of the stream. With a known length,
               // the buffer is sized exactly and readFully fills it, throwing EOFException, an
               // IOException, if the stream ends early.
               if(lenghtOfFile < 0) {
                  ByteArrayOutputStream body = new ByteArrayOutputStream();
                  byte[] chunk = new byte[8192];
                  for(int read; (read = stream.read(chunk)) != -1; ) {
                     body.write(chunk, 0, read);
                  }
                  buffer = body.toByteArray();
               } else {
                  buffer = new byte[lenghtOfFile];
                  stream.readFully(buffer);
               }
            }
            // The whole file is held in memory and written in one go, so a download that fails
            // while reading never opens the target file.
            try(DataOutputStream fos = new DataOutputStream(new FileOutputStream(target))) {
               fos.write(buffer);
               fos.flush();
            }
            // Reached only when both the read and the write finished; every catch leaves success
            // false.
            this.success = true;
         } catch (FileNotFoundException e) {
            Log.e("Error: ", e.getMessage());
            this.errorCode = 1;
         } catch (MalformedURLException e) {
            e.printStackTrace();
         } catch (IOException e) {
            this.errorCode = 0;
            e.printStackTrace();
         }

         // Always returns null; the outcome travels through success and errorCode instead.
         return null;
      }

      protected void showResult(String result) {
         // On success two flags are stored, one per file and one per addon id, and the row gets
         // the same install action that bindViewHolder gives to saved files.
         if(this.success) {
            this.holder.downloadButton.setBackgroundDrawable(DownloadAdapter.this.context.getResources().getDrawable(R.drawable.button_install));
            this.holder.downloadIcon.setBackgroundDrawable(DownloadAdapter.this.context.getResources().getDrawable(R.drawable.install_small_icon));
            this.holder.downloadLabel.setText(R.string.btn_install_text);
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(DownloadAdapter.this.context).edit();
            editor.putInt(DownloadAdapter.this.addon.getId() + "_" + DownloadAdapter.this.addon.getFileNames()[this.holder.getAdapterPosition()] + "_saved", 1).apply();
            editor.putInt(DownloadAdapter.this.addon.getId() + "_saved", 1).apply();
            this.holder.downloadButton.setOnClickListener(new View.OnClickListener() {
               public void onClick(View v) {
                  PackageManager pm = DownloadAdapter.this.context.getPackageManager();
                  try {
                     pm.getPackageInfo("com.mojang.minecraftpe", PackageManager.GET_ACTIVITIES);
                     Uri uri = FileProvider.getUriForFile(DownloadAdapter.this.context, "app.mods.mine.modern.provider", new File(DownloadAdapter.mapsPath + '/' + DownloadAdapter.this.addon.getFileNames()[DownloadTask.this.holder.getAdapterPosition()]));
                     MimeTypeMap myMime = MimeTypeMap.getSingleton();
                     Intent newIntent = new Intent("android.intent.action.VIEW");
                     String mimeType = myMime.getMimeTypeFromExtension(DownloadAdapter.this.getFileExtension(DownloadAdapter.this.addon.getFileNames()[DownloadTask.this.holder.getAdapterPosition()]));
                     newIntent.setDataAndType(uri, mimeType);
                     newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                     newIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                     try {
                        DownloadAdapter.this.context.startActivity(newIntent);
                     } catch (ActivityNotFoundException e) {
                        Toast.makeText(DownloadAdapter.this.context, "No handler for this type of file.", Toast.LENGTH_LONG).show();
                     }
                  } catch (PackageManager.NameNotFoundException e) {
                     Toast.makeText(DownloadAdapter.this.context, "Please install Minecraft!", Toast.LENGTH_SHORT).show();
                  }
               }
            });
            // The rewarded ad is shown only after a successful download, through the hosting
            // activity.
            DownloadAdapter.this.activity.showRewardedAd();
         } else {
            this.holder.downloadButton.setBackgroundDrawable(DownloadAdapter.this.context.getResources().getDrawable(R.drawable.button_download));
            this.holder.downloadIcon.setBackgroundDrawable(DownloadAdapter.this.context.getResources().getDrawable(R.drawable.download_white));
            this.holder.downloadLabel.setText(R.string.download);
            // Error code 1 shows a storage-access toast and, on Android 6.0 and later, asks for
            // both storage permissions with request code 0 if either is missing. Every other
            // failure shows a check-connection toast.
            if(this.errorCode == 1) {
               Toast.makeText(DownloadAdapter.this.context, "Для скачивания необходим доступ к памяти телефона", Toast.LENGTH_SHORT).show();
               if((ContextCompat.checkSelfPermission(DownloadAdapter.this.context, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(DownloadAdapter.this.context, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                  DownloadAdapter.this.activity.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"}, 0);
               }
            } else {
               Toast.makeText(DownloadAdapter.this.context, "Проверьте подключение к интернету", Toast.LENGTH_SHORT).show();
            }
         }

      }

      protected Object doInBackground(Object[] params) {
         return this.downloadFile((String[])params);
      }

      protected void onPostExecute(Object result) {
         this.showResult((String)result);
      }

      protected void onPreExecute() {
         // Creates the maps folder on the UI thread before the worker starts, so the
         // FileOutputStream in downloadFile has a parent directory.
         this.mapsDirectory = new File(DownloadAdapter.mapsPath);
         if(!this.mapsDirectory.exists()) {
            this.mapsDirectory.mkdirs();
         }

         this.holder.downloadLabel.setText(R.string.btn_downloading_text);
         super.onPreExecute();
      }
   }
}
