/*
 * Lets the user pick one file from device storage and returns its absolute path to the calling
 * activity as a result. A click on one of four storage buttons stores a root directory in the
 * shared field path. It then fills a name-sorted folder list, headed by a "." entry for the root
 * itself, and a files list of entries whose extension matches the filter extra. Clicking a folder
 * lists its matching files and inserts or removes its readable subfolders directly below it.
 * Clicking a file stores it in selectedFile and shows the toolbar submit button, which copies the
 * path and several request extras into a result intent and finishes. The folder click handler
 * reads path and folders, so a storage button must be clicked first.
 */
package za.co.talderex.priviro;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import za.co.talderex.priviro.types.TypeOfFile;
import za.co.talderex.priviro.types.TypeOfFolder;

public class FileBrowser extends AppCompatActivity {

  Toolbar toolbar;
  private String fromDocument;
  private TextView supportedDocs;

  private RelativeLayout deviceBtn;
  private RelativeLayout externalBtn;
  private RelativeLayout imagesBtn;
  private RelativeLayout documentBtn;

  private List<TypeOfFolder> folders;
  private ListView foldersList;
  private ListView filesListView;
  private FolderAdapter folderAdapter;
  private FilesAdapter filesAdapter;
  /**
   * Written by the folder list's scroll listener as the first visible position plus the visible
   * count, e.g. rows 3 to 9 visible gives 3 + 7 = 10.
   */
  private int scrollPos;

  /**
   * Root directory chosen by the last storage button click; the "." folder entry re-lists this
   * directory's files.
   */
  private File path;
  /**
   * Text of the "filter" extra; case-insensitive substring checks for "pdf", "jpg"/"jpeg" and
   * "png" decide which extensions are listed, e.g. "PDF, PNG" lists .pdf and .png files but not
   * .jpg.
   */
  private String filter;
  /**
   * Set by a file click and cleared by any folder click; submit only returns a result while this
   * is non-null and readable.
   */
  private TypeOfFile selectedFile;

  /**
   * Static, so one value is shared by every instance of this activity; only reached through the
   * accessors below.
   */
  private static int selectedItem;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Any stored value other than "LIGHT", including the "DARK" default, selects the dark theme.
    // setTheme runs before setContentView so the inflated views pick up the chosen style.
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    String theme = prefs.getString("theme", "DARK");
    if (theme.equals("LIGHT")) {
      setTheme(R.style.AppTheme_Light);
      ContextCompat.getColor(this, R.color.colorToolbarIconsLight);
      ContextCompat.getColor(this, R.color.colorToolbarTextLight);
      ContextCompat.getColor(this, R.color.colorToolbarIconsLight);
    } else {
      setTheme(R.style.AppTheme_Dark);
      ContextCompat.getColor(this, R.color.colorToolbarIconsDark);
      ContextCompat.getColor(this, R.color.colorToolbarTextDark);
      ContextCompat.getColor(this, R.color.colorToolbarIconsLight);
    }

    setContentView(R.layout.layout_filebrowser);

    toolbar = (Toolbar) findViewById(R.id.filebrowser_toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setLogo(R.drawable.actionbar_icon);
    getSupportActionBar().setDisplayShowHomeEnabled(true);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowTitleEnabled(false);

    // Both extras come from the launching intent; filter is lower-cased in every matching check
    // below.
    fromDocument = getIntent().getStringExtra("document");
    filter = getIntent().getStringExtra("filter");

    TextView title = (TextView) findViewById(R.id.toolbar_title);
    title.setText("Explorer - "+fromDocument);

    documentBtn = (RelativeLayout) findViewById(R.id.documentsStorage);
    imagesBtn = (RelativeLayout) findViewById(R.id.imagesStorage);
    deviceBtn = (RelativeLayout) findViewById(R.id.deviceStorage);
    externalBtn = (RelativeLayout) findViewById(R.id.externalStorage);
    foldersList = (ListView) findViewById(R.id.folderView);
    filesListView = (ListView) findViewById(R.id.fileListView);

    supportedDocs = (TextView) findViewById(R.id.supported_docs);

    // All four storage buttons share one listener, which tells them apart by view id.
    documentBtn.setOnClickListener(mainFolderClick);
    imagesBtn.setOnClickListener(mainFolderClick);
    deviceBtn.setOnClickListener(mainFolderClick);
    externalBtn.setOnClickListener(mainFolderClick);

    filesListView.setOnItemClickListener(onFilesItemClick);

    supportedDocs.setText("Supported files: "+ getIntent().getStringExtra("filter"));
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The submit button sits inside the toolbar layout and is wired here, after onCreate has
    // installed the toolbar.
    toolbar.findViewById(R.id.submit_btn).setOnClickListener(clickOnSubmit);
  }

  View.OnClickListener mainFolderClick = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // Cleared first so each click selects a fresh root from the view id.
      path = null;

      switch (v.getId()){
        case R.id.imagesStorage:
          path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
          break;
        case R.id.deviceStorage:
          // getRootDirectory is the system partition root, not shared storage.
          path = Environment.getRootDirectory();
          break;
        case R.id.externalStorage:
          path = Environment.getExternalStorageDirectory();
          break;
        case R.id.documentsStorage:
          path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
          break;
      }

      // The folder list is rebuilt on every root click; its first entry "." has zero levels and
      // stands for the root's own files.
      folders = new ArrayList<>();

      TypeOfFolder bottomFolder = new TypeOfFolder();
      bottomFolder.setName(".");
      bottomFolder.setFullPath(".");
      bottomFolder.setAdditionalLevels(0);
      folders.add(bottomFolder);

      List<TypeOfFile> files = new ArrayList<>();

      if(path.exists()){
        File[] rootList = path.listFiles();
        // listFiles returns null for an unreadable or non-directory path, so an empty array is
        // iterated instead.
        for(File f: rootList != null ? rootList : new File[0]){
          if(f.isDirectory()){
            TypeOfFolder folder = new TypeOfFolder();
            // The child path is built as root path + "/" + name, e.g. root /storage/emulated/0 and
            // folder DCIM give /storage/emulated/0/DCIM.
            folder.setFullPath(path +"/"+f.getName());
            folder.setName(f.getName());

            String fullPath = folder.getFullPath();
            File folderFile = new File(fullPath);

            // Counts the immediate subdirectories into additionalLevels, e.g. a folder holding
            // directories a and b plus file c gets 2; plain files do not count.
            if(folderFile.exists() && folderFile.listFiles() != null){
              for(File sf: folderFile.listFiles()){
                if(sf.isDirectory()){
                  System.out.print("Directory: "+sf.getParent()+" "+sf.getName());

                  folder.setAdditionalLevels(folder.getAdditionalLevels()+1);
                  System.out.println(" "+ folder.getAdditionalLevels());
                  folder.setExpanded(false);
                }
              }
            }
            folders.add(folder);
          }else{
            // Checks run pdf, then jpg/jpeg, then png, so each file lands in at most one branch;
            // name matching ignores case, and the jpg and png checks also trim the name.
            if(filter.toLowerCase().contains("pdf") && f.getName().toLowerCase().endsWith(".pdf")) {
              TypeOfFile file = new TypeOfFile();
              file.setName(f.getName());
              file.setIcon(R.mipmap.ic_pdf_file);
              file.setFullPath(f.getAbsolutePath());
              files.add(file);
              Log.i("FILE","File is a PDF");
            }else if((filter.toLowerCase().contains("jpg") || filter.toLowerCase().contains("jpeg"))
                && (f.getName().toLowerCase().trim().endsWith(".jpg") || f.getName().toLowerCase().trim().endsWith(".jpeg"))){
              TypeOfFile file = new TypeOfFile();
              file.setName(f.getName());
              file.setIcon(R.drawable.ic_jpg_file);
              file.setFullPath(f.getAbsolutePath());
              files.add(file);
              Log.i("FILE","File is a JPG");
            }else if(filter.toLowerCase().contains("png") && f.getName().toLowerCase().trim().endsWith(".png")){
              TypeOfFile file = new TypeOfFile();
              file.setName(f.getName());
              file.setIcon(R.drawable.ic_png_file);
              file.setFullPath(f.getAbsolutePath());
              files.add(file);
              Log.i("FILE","File is a PNG");
            }
          }
        }

        folderAdapter = new FolderAdapter(FileBrowser.this, R.layout.browser_folder_layout, folders);
        // ArrayAdapter keeps and sorts the same list object it was given, so folders and the
        // adapter's positions stay aligned, which the position-based insert and remove in
        // onFoldersListClick relies on. String.compareTo is case-sensitive, so "Zeta" sorts before
        // "alpha"; "." (code 46) sorts ahead of names beginning with digits or letters.
        folderAdapter.sort(new Comparator<TypeOfFolder>() {
          @Override
          public int compare(final TypeOfFolder object1, final TypeOfFolder object2) {
            return object1.getName().compareTo(object2.getName());
          }
        });
        folderAdapter.notifyDataSetChanged();
        foldersList.setAdapter(folderAdapter);
        foldersList.setOnItemClickListener(onFoldersListClick);
        foldersList.setOnScrollListener(new AbsListView.OnScrollListener() {

          @Override
          public void onScrollStateChanged(AbsListView view, int scrollState) {
          }

          @Override
          public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            scrollPos = firstVisibleItem + visibleItemCount;
          }
        });

        // Shows the root's matching files; no row is highlighted for selection until a file is
        // clicked.
        filesAdapter = new FilesAdapter(FileBrowser.this, R.layout.browser_file_layout, files);
        filesAdapter.notifyDataSetChanged();
        filesListView.setAdapter(filesAdapter);
      }
    }
  };

  AdapterView.OnItemClickListener onFoldersListClick = new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

      // Hiding submit and clearing selectedFile keeps a file picked in another folder from being
      // submitted.
      TextView submitBtn = (TextView) toolbar.findViewById(R.id.submit_btn);
      submitBtn.setVisibility(View.GONE);
      selectedFile = null;

      parent.setSelection(position);
      FolderAdapter adapter = (FolderAdapter) parent.getAdapter();
      adapter.setmPosition(position);

      TypeOfFolder folder = adapter.getItem(position);
      List<TypeOfFile> files = new ArrayList<>();
      // Three cases: the "." entry re-lists the root's files, a null folder or null path only
      // logs, and any other folder is listed and expanded or collapsed.
      if(path == null || folder == null || folder.getName().equalsIgnoreCase(".")){
        if(folder != null && folder.getName().equalsIgnoreCase(".")){
          Log.e("BOTTOM","Inside bottom IF");
          files = new ArrayList<>();

          if (path.exists()) {
            File list[] = path.listFiles();

            for (int i = 0; i < list.length; i++) {
              if (filter.toLowerCase().contains("pdf") && list[i].getName().toLowerCase().endsWith(".pdf")) {
                TypeOfFile file = new TypeOfFile();
                file.setName(list[i].getName());
                file.setIcon(R.mipmap.ic_pdf_file);
                file.setFullPath(list[i].getAbsolutePath());
                files.add(file);
                Log.i("FILE","File is a PDF");
              } else if ((filter.toLowerCase().contains("jpg") || filter.toLowerCase().contains("jpeg"))
                  && (list[i].getName().toLowerCase().trim().endsWith(".jpg") || list[i].getName().toLowerCase().trim().endsWith(".jpeg"))) {
                TypeOfFile file = new TypeOfFile();
                file.setName(list[i].getName());
                file.setIcon(R.drawable.ic_jpg_file);
                file.setFullPath(list[i].getAbsolutePath());
                files.add(file);
                Log.i("FILE","File is a JPG");
              }else if(filter.toLowerCase().contains("png") && list[i].getName().toLowerCase().trim().endsWith(".png")){
                TypeOfFile file = new TypeOfFile();
                file.setName(list[i].getName());
                file.setIcon(R.drawable.ic_png_file);
                file.setFullPath(list[i].getAbsolutePath());
                files.add(file);
                Log.i("FILE","File is a PNG");
              }
            }
          }

        }else{
          Log.e("FILES","Selected item is null " + (parent.getSelectedItem() ==null));
        }
      }else {
        // The expanded flag is toggled only for folders that have subdirectories.
        if(folder.getAdditionalLevels()>0){
          if(!folder.isExpanded()){
            adapter.getItem(position).setExpanded(true);
          }else{
            adapter.getItem(position).setExpanded(false);
          }
        }

        File newDir = new File(folder.getFullPath());
        if (newDir.exists()) {
          File list[] = newDir.listFiles();
          // The loop condition also guards against listFiles returning null.
          for (int i = 0; list != null && i < list.length; i++) {
            if (list[i].canRead() && (filter.toLowerCase().contains("jpg") || filter.toLowerCase().contains("jpeg")) && (list[i].getName().toLowerCase().endsWith(".jpg") || list[i].getName().toLowerCase().endsWith(".jpeg"))) {
              TypeOfFile file = new TypeOfFile();
              file.setName(list[i].getName());
              file.setIcon(R.drawable.ic_jpg_file);
              file.setFullPath(list[i].getAbsolutePath());
              files.add(file);
              submitBtn.setVisibility(View.VISIBLE);
            }else if(list[i].canRead() && filter.toLowerCase().contains("pdf") && list[i].getName().toLowerCase().endsWith(".pdf")) {
              TypeOfFile file = new TypeOfFile();
              file.setName(list[i].getName());
              file.setIcon(R.mipmap.ic_pdf_file);
              file.setFullPath(list[i].getAbsolutePath());
              files.add(file);
              submitBtn.setVisibility(View.VISIBLE);
            }else if(list[i].canRead() && filter.toLowerCase().contains("png") && list[i].getName().toLowerCase().trim().endsWith(".png")){
              TypeOfFile file = new TypeOfFile();
              file.setName(list[i].getName());
              file.setIcon(R.drawable.ic_png_file);
              file.setFullPath(list[i].getAbsolutePath());
              files.add(file);
              Log.i("FILE","File is a PNG");
            }else if(list[i].isDirectory() && list[i].canRead()){
              //File is a Directory. Add it to the folders list next to the folder you're at
              Log.e("FILES","Directory: - "+list[i].getName());
              // Each readable subdirectory gets its own entry with its own subdirectory count, so
              // it can later be expanded the same way.
              TypeOfFolder folderToIns = new TypeOfFolder();
              folderToIns.setFullPath(list[i].getAbsolutePath());
              folderToIns.setName(list[i].getName());
              folderToIns.setExpanded(false);
              if(list[i].exists() && list[i].listFiles()!=null){
                File fol[] = list[i].listFiles();
                for(File a: fol){
                  if(a.isDirectory()) {
                    folderToIns.setAdditionalLevels(folderToIns.getAdditionalLevels() + 1);
                    folderToIns.setExpanded(false);
                  }
                }
              }

              boolean alreadyExist = false;
              // The search window is the rows just below the clicked folder, one more than its
              // subdirectory count, clamped to the list end. Example: position 4, additionalLevels
              // 2, folders.size() 6 gives 3, but 4 + 3 >= 6, so it becomes 6 - 4 - 1 = 1 and only
              // index 5 is checked.
              int numOfEntries = folder.getAdditionalLevels()+1;
              if((position+numOfEntries)>=folders.size()) {
                numOfEntries = folders.size()-position-1;
              }
              int placeFoundAt = -1;
              // Scans from the farthest row back to the nearest, matching both name and full path
              // case-insensitively.
              for(int a = numOfEntries; a>0; a--){
                if(folders.get(position+a).getName().equalsIgnoreCase(folderToIns.getName()) && folders.get(position+a).getFullPath().equalsIgnoreCase(folderToIns.getFullPath())){
                  placeFoundAt = position+a;
                  alreadyExist = true;
                  break;
                }
              }

              // Not yet listed, so it is inserted at position + 1. Each later subdirectory is also
              // inserted there, so they end up in reverse listing order under the clicked folder.
              if(!alreadyExist) {
                //Add it just below the folder you're already at
                //This should change the expanded status to true
                folder.setExpanded(true);
                folders.add(position + 1, folderToIns);
                adapter.notifyDataSetChanged();
              }else{
                //Collapse: remove its listed subfolders and then the folder itself
                File sub = new File(folderToIns.getFullPath());
                File subFiles[] = sub.listFiles();
                for(File f: subFiles){
                  if(f.isDirectory()) {
                    for (int x = 0; x < folders.size(); x++) {
                      if (folders.get(x).getName().equalsIgnoreCase(f.getName()) && folders.get(x).getFullPath().equalsIgnoreCase(f.getAbsolutePath())) {
                        folders.remove(x);
                        break;
                      }
                    }
                  }
                }
                folders.remove(placeFoundAt);
              }

            }
          }
        }
      }

      // A fresh files adapter replaces the previous list on every folder click.
      FilesAdapter filesAdapter = new FilesAdapter(FileBrowser.this, R.layout.browser_file_layout, files);
      filesAdapter.notifyDataSetChanged();
      filesListView.setAdapter(filesAdapter);

      filesListView.invalidateViews();
      // Position -1 matches no row, so no file stays highlighted after changing folder.
      filesListView.setSelection(-1);
      filesAdapter.setmPosition(-1);

      // Redraws the folder list after any inserts or removals made above.
      adapter.notifyDataSetChanged();
    }
  };

  private AdapterView.OnItemClickListener onFilesItemClick = new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      TextView submitBtn = (TextView) toolbar.findViewById(R.id.submit_btn);
      // The highlighted row moves to the clicked position and its entry becomes selectedFile.
      if(position>-1) {
        FilesAdapter adapter = (FilesAdapter) parent.getAdapter();
        adapter.setmPosition(position);
        adapter.notifyDataSetChanged();
        selectedFile = adapter.getItem(position);

        File file = new File(selectedFile.getFullPath());
        // Submit is offered only if the file still exists and can be read at click time.
        if(file.exists() && file.canRead()){
          submitBtn.setVisibility(View.VISIBLE);
        }else{
          submitBtn.setVisibility(View.GONE);
        }
      }
    }
  };

  public static int getSelectedItem() {
    return selectedItem;
  }

  public static void setSelectedItem(int selectedItem) {
    FileBrowser.selectedItem = selectedItem;
  }

  private View.OnClickListener clickOnSubmit = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      // getParent is non-null only when this activity is embedded in another; the result is then
      // set on that parent.
      Log.w("FILEBROWSER", "Submit clicked "+(getParent()==null));
      Log.w("FILEBROWSER", "Selected file: "+selectedFile);
      if(selectedFile!=null) {
        File selectedFileFinal = new File(selectedFile.getFullPath());
        // Readability is checked again because the file may have changed since it was clicked.
        if(selectedFileFinal.canRead()) {
          Intent returnIntent = new Intent();
          returnIntent.putExtra("selectedFile", selectedFile.getFullPath());
          // Request extras are copied back unchanged when present; the long ids default to -1 if
          // stored under another type.
          if(getIntent().hasExtra("accountId")){
            returnIntent.putExtra("accountId",getIntent().getLongExtra("accountId",-1));
          }
          if(getIntent().hasExtra("userId")){
            returnIntent.putExtra("userId",getIntent().getLongExtra("userId",-1));
          }
          if(getIntent().hasExtra("document")){
            returnIntent.putExtra("document",getIntent().getStringExtra("document"));
          }
          if(getIntent().hasExtra("description")){
            returnIntent.putExtra("description",getIntent().getStringExtra("description"));
          }
          if(getIntent().hasExtra("deviceInfo")){
            returnIntent.putExtra("deviceInfo",getIntent().getStringExtra("deviceInfo"));
          }
          if(getIntent().hasExtra("fromActivity")){
            returnIntent.putExtra("fromActivity", getIntent().getStringExtra("fromActivity"));
          }
          if (getParent() == null) {
            setResult(Activity.RESULT_OK, returnIntent);
          } else {
            getParent().setResult(Activity.RESULT_OK, returnIntent);
          }
          Log.w("FILEBROWSER", "Closing this activity - fileBrowser");
          // Finishing delivers the RESULT_OK intent to the caller.
          finish();
        }else{
          Toast.makeText(getBaseContext(),"Select a valid file first!",Toast.LENGTH_SHORT).show();
        }
      }else{
        Toast.makeText(getBaseContext(),"Select a valid file first!",Toast.LENGTH_SHORT).show();
      }
    }
  };

  @Override
  public void onBackPressed() {
    // The default back handling finishes without calling setResult, so the caller receives
    // RESULT_CANCELED and no path.
    super.onBackPressed();
    Log.e("BROWSER","Back was pressed");
  }
}
