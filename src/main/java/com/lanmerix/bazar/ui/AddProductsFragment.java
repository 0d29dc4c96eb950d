/*
 * Collects a product ad and posts it: photos chosen with the FishBun album picker, a title and
 * description in two languages, prices in IQD and USD, and a category with its own attribute rows,
 * plus location and contact values that are read from SharedPreferences. Tapping the upload button
 * runs getInfoAndInsert, which checks the form in a fixed order, lets fillingEmptyData copy a
 * filled side over an empty one, and then calls upload. upload sends every photo to Firebase
 * Storage, and only when all of them succeed are their download URLs turned into JSON and posted
 * with the form fields through a Volley request to HomeFragment.URL. A reply containing "insert is
 * done" clears the AllInformations preferences and returns to HomeFragment. The photos list ties
 * together the image strip, drag reordering, the full-screen viewer, the picker result and the
 * saved-instance bundle.
 */
package com.lanmerix.bazar.ui;

import static android.content.ContentValues.TAG;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lanmerix.bazar.Adapters.CategoryAttrAdapter;
import com.lanmerix.bazar.Adapters.ImagesAdapter;
import com.lanmerix.bazar.AddInformation;
import com.lanmerix.bazar.MainActivity;
import com.lanmerix.bazar.Module.CategoryAttributes;
import com.lanmerix.bazar.Module.FirebaseImages;
import com.lanmerix.bazar.R;
import com.lanmerix.bazar.ShowImageFullScreen;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.sangcomz.fishbun.FishBun;
import com.sangcomz.fishbun.adapter.image.impl.GlideAdapter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the image strip's click listener (OnItemClick opens the full-screen viewer) and as the
 * category dialog's listener (onCategorySelected stores the id and loads its attributes).
 */
public class AddProductsFragment extends Fragment implements ImagesAdapter.OnItemListener,
        CategoryDialogFragment.CategorySelectedListener {
    RecyclerView recyclerView;
    MaterialCardView cardView;
    MaterialButton uploadBtn;
    LinearLayout linearLayoutInfo;
    /**
     * Static, so it is shared by every instance of this fragment; onCreateView assigns it, upload
     * shows it, and the upload completion or uploadFailed hides it.
     */
    public static ProgressBar progressBar;
    RelativeLayout categoryLayout;
    MaterialTextView infosTxt,categoryName,categorytxt;
    /**
     * Static, so the photo strip's scroll state outlives this fragment instance; onPause writes it
     * and onResume reads it back.
     */
    private static Bundle mBundleRecyclerViewState;
    private final String KEY_RECYCLER_STATE = "recycler_state";
    TextInputEditText productTitle,productTitleOther,productDesc,productDescOther,
            productPriceIQD,productPriceUSD;
    TextInputLayout priceLayoutIQD,priceLayoutUS;
    RecyclerView categoryAttrRecycler;
    /**
     * lang stays "1" unless the stored language code is exactly "en", which makes it "2". It
     * decides which edit box feeds the _ku fields and which feeds the _ar fields, and it is sent
     * as language_id when attributes are loaded.
     */
    String priceIQD,priceUS,lang = "1";
    /**
     * categoryID starts as "Unknown", which getInfoAndInsert treats as no category chosen, until
     * onCategorySelected replaces it. The four text fields are filled from the edit boxes on each
     * upload attempt.
     */
    private String productTku,productTar,productDescku,productDescar,categoryID = "Unknown";

    /**
     * URIs of the picked photos in strip order. onActivityResult replaces this reference with the
     * picker's list and hands the new list to the adapter through changePath; upload empties it
     * while an upload runs.
     */
    private ArrayList<Uri> photos;


    private ImagesAdapter imagesAdapter;
    LinearLayoutManager linearLayoutManager;
    Bitmap bmp;
    /**
     * Download URLs from the latest fully successful upload, in the same order as the photos;
     * index 0 becomes the product's main image.
     */
    List<FirebaseImages> imageAddressList;
    private static final String PHOTOS_KEY = "easy_image_photos_list";
    /**
     * Request code for ShowImageFullScreen; an OK result carries the "Position" of the photo to
     * remove from the strip.
     */
    private static final int DELETE_REQUEST_CODE = 100;

    CategoryAttrAdapter categoryAttrAdapter;
    ArrayList<CategoryAttributes> categoryAttributesArrayList ;
    View viewCategory;

    /**
     * Drag flags START | END fit the horizontal strip, and swipe flags of 0 turn swiping off, so
     * only drag-to-reorder is active.
     */
    ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.START | ItemTouchHelper.END,0) {
        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView,
                              @NonNull RecyclerView.ViewHolder viewHolder,
                              @NonNull RecyclerView.ViewHolder target) {
            // onMove fires for each neighbour the dragged item passes, so swapping one pair at a
            // time keeps photos in the order shown. For example, dragging A across B in [A, B, C]
            // gives [B, A, C], and B would then be uploaded first and become the main image.
            final int fromPos = viewHolder.getAdapterPosition();
            final int toPos = target.getAdapterPosition();
            Collections.swap(photos, fromPos, toPos);
            recyclerView.getAdapter().notifyItemMoved(fromPos, toPos);
            return false;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

        }
    };




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_add_products, container, false);

        // Only the value "en" changes lang; any other stored code, including the default "1",
        // leaves lang at "1".
        SharedPreferences sharedPreferencesLang = getActivity().getSharedPreferences("Language", Context.MODE_PRIVATE);
        String lang_code = sharedPreferencesLang.getString("lang","1");
        switch (lang_code)
        {
            case "en":
                lang = "2";
                break;
        }

        recyclerView = v.findViewById(R.id.recycler_view);
        categoryAttrRecycler = v.findViewById(R.id.categoryAttrRecycler);
        cardView = v.findViewById(R.id.cardView);
        categoryLayout = v.findViewById(R.id.productCategoryLayout);
        categoryName = v.findViewById(R.id.productCategory);
        categorytxt = v.findViewById(R.id.categorytxt);
        linearLayoutInfo = v.findViewById(R.id.infos);
        productTitleOther = v.findViewById(R.id.productTitleOtherLang);
        productTitle = v.findViewById(R.id.productTitle);
        infosTxt = v.findViewById(R.id.infosTxt);
        productDesc = v.findViewById(R.id.productDesc);
        viewCategory = v.findViewById(R.id.viewCategory);
        productDescOther = v.findViewById(R.id.productDescOtherLang);
        productPriceIQD = v.findViewById(R.id.priceIQDEdt);
        productPriceUSD = v.findViewById(R.id.priceUSEdt);
        progressBar = v.findViewById(R.id.progressBar);
        priceLayoutIQD = v.findViewById(R.id.priceIQDLayout);
        priceLayoutUS = v.findViewById(R.id.priceUSLayout);

        // The attribute list starts empty and is filled by getCategoryAttributes once a category
        // is chosen.
        categoryAttrRecycler.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false));
        categoryAttrRecycler.setItemAnimator(new DefaultItemAnimator());
        categoryAttributesArrayList = new ArrayList<>();
        categoryAttrAdapter = new CategoryAttrAdapter(getActivity(),categoryAttributesArrayList);
        categoryAttrRecycler.setAdapter(categoryAttrAdapter);

        //init photos Parcelable
        photos = new ArrayList<>();
        imageAddressList = new ArrayList<>();
        uploadBtn = v.findViewById(R.id.uploadBtn);

        // A saved photo list replaces the empty one before the adapter is built, so a recreated
        // fragment shows the same photos in the strip.
        if (savedInstanceState != null) {
            photos = savedInstanceState.getParcelableArrayList(PHOTOS_KEY);
        }

        // Horizontal layout, so START and END in simpleCallback mean left and right drags.
        linearLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        imagesAdapter = new ImagesAdapter(getActivity(),photos,this);
        recyclerView.setAdapter(imagesAdapter);
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openGallery();
            }
        });

        new ItemTouchHelper(simpleCallback).attachToRecyclerView(recyclerView);

        // Each tap opens a new category dialog with this fragment as its listener, so the choice
        // comes back through onCategorySelected.
        categoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CategoryDialogFragment categoryDialogFragment = new CategoryDialogFragment();
                categoryDialogFragment.setCategorySelectedListener(AddProductsFragment.this);
                categoryDialogFragment.show(getChildFragmentManager(),"CategoryDialogFragment");
            }
        });

        // Opens AddInformation. The location, zone and phone values that getInfoAndInsert needs
        // are read from the AllInformations preferences.
        linearLayoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openInfoActivity();
            }
        });

        uploadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getInfoAndInsert();
            }
        });

        // The end icon toggles the USD price box, and the icon's activated state matches whether
        // that box is visible.
        priceLayoutIQD.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(priceLayoutUS.getVisibility() == View.GONE)
                {
                    priceLayoutIQD.setEndIconActivated(true);
                    priceLayoutUS.setVisibility(View.VISIBLE);
                }
                else
                {
                    priceLayoutIQD.setEndIconActivated(false);
                    priceLayoutUS.setVisibility(View.GONE);
                }
            }
        });

        return v;
    }

    /**
     * Reads the values typed into the attribute rows, one per loaded attribute whether or not its
     * row is laid out. The adapter keeps each typed value on its attribute.
     */
    private ArrayList<CategoryAttributes> getAttrList() {
        ArrayList<CategoryAttributes> attrList = new ArrayList<>();
        for (int i = 0; i < categoryAttributesArrayList.size(); i++) {
            String attrID = categoryAttributesArrayList.get(i).getAttr_id();
            String attrValue = categoryAttributesArrayList.get(i).getAttr_value();
            attrList.add(new CategoryAttributes(attrID,attrValue));
        }
        return attrList;
    }

    /**
     * Checks the form in order: title, description, price, zone, category, then photos. The first
     * check that fails shows a toast, marks the field and stops, so at most one message appears
     * per tap. When every check passes, an empty showPhone sends that empty string as
     * phone_number, while any other showPhone value sends the account's phoneNumber from userInfo
     * instead.
     */
    public void getInfoAndInsert()
    {

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("AllInformations", Context.MODE_PRIVATE);
        String showPhone = sharedPreferences.getString("showPhone","");
        //here if number not provided it will be empty ""
        String selectedLat = sharedPreferences.getString("selectedLat","0.0");
        String selectedLong = sharedPreferences.getString("selectedLong","0.0");
        String zoneID = sharedPreferences.getString("zoneID","");
        String address = sharedPreferences.getString("Address","");
        //get all info from userInfo in sharedPreferences

        SharedPreferences sharedPreferencesUserInfo = getActivity().getSharedPreferences("userInfo",Context.MODE_PRIVATE);
        String firebaseIDExist = sharedPreferencesUserInfo.getString("firebaseUID","");
        String phone_number = sharedPreferencesUserInfo.getString("phoneNumber","");
        // Both names missing give a single space, not an empty string.
        String firebaseNameExist = sharedPreferencesUserInfo.getString("firstName","") + " " + sharedPreferencesUserInfo.getString("lastName","");

        // With lang "1" the main boxes fill the _ku fields and the other-language boxes fill the
        // _ar fields; any other lang swaps the pairs.
        switch (lang)
        {
            case "1":
                productTku = productTitle.getText().toString();
                productTar = productTitleOther.getText().toString();
                productDescku = productDesc.getText().toString();
                productDescar = productDescOther.getText().toString();
                break;
            default:
                productTar = productTitle.getText().toString();
                productTku = productTitleOther.getText().toString();
                productDescar = productDesc.getText().toString();
                productDescku = productDescOther.getText().toString();
                break;
        }
        priceIQD = productPriceIQD.getText().toString();
        priceUS = productPriceUSD.getText().toString();


        // Each check fails only when both sides are empty; one filled side is enough because
        // fillingEmptyData copies it to the other.
        if(productTku.isEmpty() && productTar.isEmpty())
        {
            // An empty error string flags the field without a message; the toast carries the text.
            productTitle.setError("");
            productTitle.setFocusable(true);
            productTitleOther.setError("");
            Toast.makeText(getActivity(), getResources().getString(R.string.enterProductTitle),Toast.LENGTH_LONG).show();
        }
        else if(productDescku.isEmpty() && productDescar.isEmpty())
        {
            productDesc.setError("");
            productDesc.setFocusable(true);
            productDescOther.setError("");
            Toast.makeText(getActivity(), getResources().getString(R.string.enterProductDesc),Toast.LENGTH_LONG).show();
        }
        else if(priceIQD.isEmpty() && priceUS.isEmpty()){

            productPriceIQD.setError("");
            productPriceIQD.setFocusable(true);
            Toast.makeText(getActivity(),getResources().getString(R.string.enterPrice),Toast.LENGTH_LONG).show();
        }
        else if(zoneID.isEmpty())
        {
            Toast.makeText(getActivity(),getResources().getString(R.string.pick_city),Toast.LENGTH_LONG).show();
            infosTxt.setTextColor(ContextCompat.getColor(getActivity(),android.R.color.holo_red_dark));
        }
        else if(categoryID.equals("Unknown") || categoryID.isEmpty() || categoryID == null)
        {
            Toast.makeText(getActivity(),getResources().getString(R.string.enterCategory),Toast.LENGTH_LONG).show();
            categorytxt.setTextColor(ContextCompat.getColor(getActivity(),android.R.color.holo_red_dark));
            //viewCategory color change here
            viewCategory.setBackgroundColor(ContextCompat.getColor(getActivity(),android.R.color.holo_red_dark));
        }
        else if(photos.size() == 0)
        {
            Toast.makeText(getActivity(),getResources().getString(R.string.chooseImage),Toast.LENGTH_LONG).show();
        }
        else if(showPhone.isEmpty())
        {
            fillingEmptyData();
            // The "0.0" fallback applies only when both values are empty strings; if just one is
            // empty, both values are passed on unchanged.
            if (selectedLat.isEmpty() && selectedLong.isEmpty()) {
                upload(firebaseIDExist, firebaseNameExist, showPhone,
                        categoryName.getText().toString(), "0.0", "0.0",
                        priceIQD, priceUS, address, productTku, productDescku,
                        productTar, productDescar, categoryID,zoneID);
            } else {
                upload(firebaseIDExist, firebaseNameExist, showPhone,
                        categoryName.getText().toString(), selectedLat, selectedLong,
                        priceIQD,priceUS, address, productTku, productDescku,
                        productTar,productDescar, categoryID, zoneID);
            }

        }
        else
        {
            fillingEmptyData();
            if (selectedLat.isEmpty() && selectedLong.isEmpty()) {
                upload(firebaseIDExist, firebaseNameExist,phone_number,
                        categoryName.getText().toString(), "0.0", "0.0",
                        priceIQD, priceUS, address, productTku, productDescku,
                        productTar, productDescar, categoryID,zoneID);
            } else {
                upload(firebaseIDExist, firebaseNameExist, phone_number,
                        categoryName.getText().toString(), selectedLat, selectedLong,
                        priceIQD,priceUS, address, productTku, productDescku,
                        productTar,productDescar, categoryID, zoneID);
            }
        }

    }

    /**
     * By the time this runs, validation has ensured at least one side of the title pair and of the
     * description pair is filled, so copying makes both sides filled. For example, _ku "" and _ar
     * "Bike" become "Bike" and "Bike". For prices, an empty IQD becomes "0" (IQD "" and USD "25"
     * give "0" and "25"); otherwise an empty USD becomes "0". When both sides are filled, nothing
     * changes.
     */
    public void fillingEmptyData()
    {
        if(productTku.isEmpty())
        { //it mean kurdish is empty
            productTku = productTar;
        }
        else if(productTar.isEmpty())
        {
            productTar = productTku;
        }
        if(productDescku.isEmpty())
        { //it mean kurdish is empty
            productDescku = productDescar;
        }
        else if(productDescar.isEmpty())
        {
            productDescar = productDescku;
        }
        if(priceIQD.isEmpty())
        {
            priceIQD = "0";
        }
        else if(priceUS.isEmpty())
        {
            priceUS = "0";
        }
    }

    /**
     * Sends the finished ad as a form POST. The reply is the only signal of success, and it is
     * matched as text, not parsed.
     */
    private void insertProduct(final String user, final String key, final String firebase_id,
                               final String firebase_fullname, final String phone_number,
                               final String model, final String latitude, final String longitude,
                               final String price, final String price_d, final String location,
                               final String image, final String name_ku, final String description_ku,
                               final String name_ar, final String description_ar, final String product_category,
                               final String zone_id, String product_images, final String product_attributes) {
        Response.Listener<String> responseLoaded = new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // Success is found by substring, so any reply containing "insert is done" counts.
                // Clearing AllInformations removes the stored location, zone and phone choices so
                // the next ad starts without them. The dialog cannot be cancelled, and its button
                // moves to HomeFragment with drawer item 0 checked.
                if (s.contains("insert is done")) {
                    uploadBtn.setText(getResources().getString(R.string.donePosting));
                    SharedPreferences sharedPreferencesUserInfo = getActivity().getSharedPreferences("AllInformations", Context.MODE_PRIVATE);
                    sharedPreferencesUserInfo.edit().clear().apply();
                    new MaterialAlertDialogBuilder(getActivity()).setCancelable(false)
                            .setTitle(R.string.donePosting)
                            .setMessage(R.string.postPending)
                            .setPositiveButton(R.string.okay, (di, i) ->
                                    changeFragment(new HomeFragment(),0,
                                            getResources().getString(R.string.menu_home)))
                            .create().show();
                }
                else {
                    // Any other reply puts the button back into its tappable state; upload has
                    // already emptied photos, so the refreshed strip shows none.
                    Toast.makeText(getActivity(),getResources().getString(R.string.errorOccured),Toast.LENGTH_LONG).show();
                    uploadBtn.setText(getResources().getString(R.string.placeAd));
                    uploadBtn.setClickable(true);
                    imagesAdapter.notifyDataSetChanged();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "onErrorResponse: Error ", error.getCause());
                // The user is told and can tap again once photos are picked again (upload cleared
                // them, so the strip is emptied too).
                uploadFailed();
            }
        };
        // Volley calls getParams when it sends the request, so the values are form-encoded;
        // "addproduct" set to "1" marks this as a product insert, and the other keys carry the ad.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, HomeFragment.URL, responseLoaded, errorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("username", user);
                hashMap.put("key", key);
                hashMap.put("addproduct", "1");
                hashMap.put("firebase_id", firebase_id);
                hashMap.put("firebase_fullname", firebase_fullname);
                hashMap.put("phone_number", phone_number);
                hashMap.put("model", model);
                hashMap.put("Latitude", latitude);
                hashMap.put("Longitude", longitude);
                hashMap.put("price", price);
                hashMap.put("price_d", price_d);
                hashMap.put("location", location);
                hashMap.put("image", image);
                hashMap.put("name_ku", name_ku);
                hashMap.put("description_ku",description_ku);
                hashMap.put("name_ar",name_ar);
                hashMap.put("description_ar",description_ar);
                hashMap.put("product_category",product_category);
                hashMap.put("zone_id", zone_id);
                hashMap.put("product_images", product_images);
                hashMap.put("product_attribute", product_attributes);
                return hashMap;
            }
        };
        // Uses the request queue from HomeFragment, which is also used for the attribute request.
        HomeFragment.queue(getActivity()).add(stringRequest);

    }

    /**
     * Shared by every pass of the upload loop and by the logs in its continuations.
     */
    String imageFilename = "Unknown";
    /**
     * Uploads each photo as its own Storage object and keeps one Task per photo in the same order
     * as the strip, so the URLs follow strip order no matter which upload finishes first. Only
     * after every task succeeds does it call insertProduct with the URLs and the passed-in form
     * values; any failure restores the photos and calls uploadFailed.
     */
    public void upload(final String firebase_id,final String firebase_fullname,
                       final String phone_number,
                       final String model,final String latitude,final String longitude,
                       final String price,final String price_d, final String location, final String name_ku,
                       final String description_ku,final String name_ar,final String description_ar,
                       final String product_category, final String zone_id) {
        // With no photos, nothing happens here; getInfoAndInsert already refuses to call this in
        // that case.
        if(photos.size() >=1)
        {
            progressBar.setVisibility(View.VISIBLE);
            uploadBtn.setText(getResources().getString(R.string.waitPlease));
            // The button is made unclickable while uploads run, so a second tap cannot start
            // another upload of the same photos.
            uploadBtn.setClickable(false);

                    // Every object goes under the "Pictures" folder of the default bucket.
                    final StorageReference firebaseStorageRef = FirebaseStorage.getInstance()
                            .getReference().child("Pictures");

                    // A copy of this attempt's photos, made before the shared list is cleared. The
                    // loop, the URL order and the failure path all use the copy, even if the
                    // picker replaces photos in the meantime.
                    final List<Uri> photosToUpload = new ArrayList<>(photos);
                    photos.clear();

                    // Index i of this list belongs to photosToUpload index i, which is what lets
                    // the completion step read the URLs back in order.
                    final List<Task<Uri>> uploadedImageUrlTasks = new ArrayList<>(photosToUpload.size());

                    for (Uri photo : photosToUpload) {
                        // imageFilename is one field rewritten on every pass. The log lines inside
                        // the continuation read it when the callback runs, not when that upload
                        // started.
                        // A unique prefix keeps photos whose URIs end alike, e.g. the same media
                        // id on two devices, from writing the same storage object.
                        imageFilename = UUID.randomUUID() + "-" + photo.getLastPathSegment();
                        Log.d("upload.onClick()", "Starting upload for \"" + imageFilename + "\"...");
                        try {
                            bmp = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), photo);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // An unreadable photo fails the whole upload rather than sending the
                            // previous photo's bitmap, or nothing, in its place.
                            uploadedImageUrlTasks.add(Tasks.<Uri>forException(e));
                            continue;
                        }
                        // When bmp is null, the stream stays empty and a zero-length byte array is
                        // uploaded.
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        if (bmp != null) {
                            // JPEG quality 25 out of 100 trades image detail for smaller uploads.
                            bmp.compress(Bitmap.CompressFormat.JPEG, 25, byteArrayOutputStream);
                        }
                        byte[] imageData = byteArrayOutputStream.toByteArray();

                        // Objects are stored under Pictures/, one per upload.
                        final StorageReference imageRef = firebaseStorageRef.child(imageFilename);
                        UploadTask uploadTask = imageRef.putBytes(imageData);
                        // Chains the URL lookup onto the upload. On success the download-URL task
                        // becomes the result, and on failure the rethrown exception fails the
                        // chained task, which in turn makes whenAll fail.
                        uploadedImageUrlTasks.add(uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                            @Override
                            public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                                if (task.isSuccessful()) {
                                    Log.d("upload.onClick()", "Upload for \"" + imageFilename + "\" finished. Fetching download URL...");
                                    return imageRef.getDownloadUrl();
                                } else {
                                    Log.d("upload.onClick()", "Upload for \"" + imageFilename + "\" failed!");
                                    throw task.getException();
                                }
                            }
                        }));
                    }

                    // whenAll completes once every task has finished. Only the all-successful case
                    // goes on to post, and only there does getResult() return a URI without throwing.
                    Tasks.whenAll(uploadedImageUrlTasks).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()) {
                                // Only this attempt's URLs: an earlier failed post leaves its own.
                                imageAddressList.clear();
                                for (Task<Uri> uriTask: uploadedImageUrlTasks) {
                                    // getResult is read in list order, so imageAddressList.get(0)
                                    // comes from the first photo in the strip.
                                    Uri uri = uriTask.getResult();
                                    imageAddressList.add(new FirebaseImages(uri.toString()));
                                }
                                // The spinner hides before the insert is posted; until
                                // insertProduct's reply arrives, the button still reads "please
                                // wait" and cannot be tapped.
                                progressBar.setVisibility(View.GONE);
                                // first uploaded image is used as the product's main image
                                String imgURL = imageAddressList.get(0).getImgURL();
                                // Both JSON strings are built here, after imageAddressList holds
                                // this attempt's URLs.
                                String imagesJson = imagesToJSON();
                                String AttrJson = AttrToJSON();
                                insertProduct(HomeFragment.user, HomeFragment.key,
                                        firebase_id,firebase_fullname,
                                        phone_number,model,
                                        latitude,longitude,
                                        price,price_d,location,
                                        imgURL,name_ku,description_ku,
                                        name_ar,description_ar,product_category,
                                        zone_id,imagesJson,AttrJson);
                            } else {
                                // A failed upload is reported and its photos come back, so the
                                // user can try again.
                                photos.addAll(photosToUpload);
                                uploadFailed();
                            }
                        }
                    });
        }
    }

    /**
     * Builds an object keyed by position, e.g. {"0":"url0","1":"url1"}. The org.json writer
     * escapes "/" as "\/", and removing every backslash afterwards puts plain slashes back in the
     * URLs.
     */
    public String imagesToJSON() {
        JSONObject jsObj = new JSONObject();
        try {
        for(int i = 0 ; i < imageAddressList.size() ; i++)
        {
            jsObj.put(String.valueOf(i),imageAddressList.get(i).getImgURL());
        }
        } catch (JSONException e) {
        }
        String jsonString = jsObj.toString();
        return jsonString.replaceAll("\\\\","");
    }

    /**
     * Builds one entry per attribute, keyed by its id, e.g. {"5":{"attr_id":"5","attr_text":...}},
     * using the list returned by getAttrList. Two attributes with the same id leave only the later
     * one, because put replaces the key.
     */
    public String AttrToJSON() {
        JSONObject jsObj = new JSONObject();
        try {
            for(int i = 0 ; i < getAttrList().size() ; i++)
            {
                JSONObject jsonData = new JSONObject();
                jsonData.put("attr_id",getAttrList().get(i).getAttr_id());
                jsonData.put("attr_text",getAttrList().get(i).getAttr_text());
                jsObj.put(getAttrList().get(i).getAttr_id(), jsonData);
            }
        } catch (JSONException e) {
        }
        return jsObj.toString();
    }

    /**
     * Starts AddInformation with a plain intent and expects no result back.
     */
    public void openInfoActivity()
    {
        Intent intent = new Intent(getActivity(), AddInformation.class);
        startActivity(intent);
    }

    /**
     * Opens the picker with at most 10 images, the current photos already selected so a new pick
     * starts from them, the camera available, and GIFs excluded. The selection comes back to
     * onActivityResult under FishBun.REQUEST_CODE.
     */
    private void openGallery() {
        FishBun.with(this)
                .setImageAdapter(new GlideAdapter())
                .setPickerCount(10)
                .setSelectedImages(photos)
                .setActionBarColor(Color.parseColor("#00BFFF"), Color.parseColor("#00BFFF"), true)
                .setActionBarTitleColor(Color.parseColor("#ffffff"))
                .setButtonInAlbumActivity(true)
                .setCamera(true)
                .exceptGif(true)
                .hasCameraInPickerPage(true)
                .setReachLimitAutomaticClose(false)
                .setHomeAsUpIndicatorDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.back))
                .setDoneButtonDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.done))
                .setAllViewTitle(getResources().getString(R.string.all_photos))
                .setActionBarTitle(getResources().getString(R.string.gallery))
                .textOnImagesSelectionLimitReached(getResources().getString(R.string.LimitReached))
                .textOnNothingSelected(getResources().getString(R.string.noPhotoSelected))
                .startAlbum();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // result of the FishBun album picker
            case FishBun.REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    photos = data.getParcelableArrayListExtra("intent_path");
                    imagesAdapter.changePath(photos);
                }
                break;
            case DELETE_REQUEST_CODE:
                // The viewer reports the index of the photo to drop, and the adapter removes that
                // row.
                if (resultCode == Activity.RESULT_OK) {
                    imagesAdapter.removeAt(data.getIntExtra("Position",11));
                }
                break;
        }
    }

    /**
     * Stores the strip's layout manager state (its scroll position) in the static bundle.
     */
    @Override
    public void onPause() {
        super.onPause();

        // Save RecyclerView state @ onPause
        mBundleRecyclerViewState = new Bundle();
        Parcelable listState = recyclerView.getLayoutManager().onSaveInstanceState();
        mBundleRecyclerViewState.putParcelable(KEY_RECYCLER_STATE, listState);
    }
    @Override
    public void onResume() {
        super.onResume();

        // Restore RecyclerView state @ onResume
        if (mBundleRecyclerViewState != null) {
            Parcelable listState = mBundleRecyclerViewState.getParcelable(KEY_RECYCLER_STATE);
            recyclerView.getLayoutManager().onRestoreInstanceState(listState);
        }
    }

    /**
     * Tells the user the ad was not sent, and lets the button be tapped again; the photo strip
     * shows the photos as they are now.
     */
    private void uploadFailed() {
        progressBar.setVisibility(View.GONE);
        uploadBtn.setText(getResources().getString(R.string.placeAd));
        uploadBtn.setClickable(true);
        imagesAdapter.notifyDataSetChanged();
        Toast.makeText(getActivity(), getResources().getString(R.string.errorOccured), Toast.LENGTH_LONG).show();
    }

    /**
     * Saves the current photo list so a recreated fragment can rebuild the strip.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreateView reads the photos back under this key when the fragment is recreated.
        outState.putParcelableArrayList(PHOTOS_KEY, photos);
    }

    /**
     * Sends the full list and the tapped index, as a string, to the viewer; a delete there comes
     * back through DELETE_REQUEST_CODE.
     */
    public void OnItemClick(int position) {
        Intent intent = new Intent(getActivity(), ShowImageFullScreen.class);
        intent.putParcelableArrayListExtra("ImageList",photos);
        intent.putExtra("clickPosition",String.valueOf(position));
        startActivityForResult(intent,DELETE_REQUEST_CODE);
    }

    /**
     * Stores the chosen id used by validation and the insert, shrinks the label, and loads that
     * category's attributes in the current language.
     */
    @Override
    public void onCategorySelected(String name,String ID) {
        categoryName.setText(name);
        categoryName.setVisibility(View.VISIBLE);
        categorytxt.setTextSize(14);
        categoryID = ID;
        getCategoryAttributes(HomeFragment.user,HomeFragment.key,ID,lang);
    }

    //Load the attributes of the selected category into the recycler view
    private void getCategoryAttributes(final String user, final String key,
                                           final String cat_id, final String lang) {
        // The previous category's rows are cleared at once, so they disappear even if this request
        // fails.
        categoryAttributesArrayList.clear();
        categoryAttrAdapter.notifyDataSetChanged();



        StringRequest stringRequest = new StringRequest(Request.Method.POST, HomeFragment.URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    // Expects an array of objects, each with attribute_id and attr_name, and
                    // appends one row per entry.
                    JSONArray jsonArray = new JSONArray(s);


                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject category = jsonArray.getJSONObject(i);
                        String attr_id = category.getString("attribute_id");
                        String attr_title = category.getString("attr_name");

                        CategoryAttributes categoryAttributes = new CategoryAttributes();
                        categoryAttributes.setAttr_id(attr_id);
                        categoryAttributes.setAttr_text(attr_title);
                        categoryAttributesArrayList.add(categoryAttributes);
                    }
                    // The adapter is notified once, after all rows have been added.
                    categoryAttrAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "onErrorResponse: Error ", error.getCause());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("username", user);
                params.put("key", key);
                // The category id goes under getCategoryAttr, and lang is sent as language_id so
                // the names come back in that language.
                params.put("getCategoryAttr", cat_id);
                params.put("language_id", lang);
                return params;
            }
        };

        HomeFragment.queue(getActivity()).add(stringRequest);
    }

    //for replace fragment and open specific fragment
    public void changeFragment(Fragment fragmentOpen, int index,String nameTitle){

        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.nav_host_fragment, fragmentOpen);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.commit();

        NavigationView navigationView = getActivity().findViewById(R.id.nav_view);
        navigationView.getMenu().getItem(index).setChecked(true);
        ((MainActivity)getActivity()).getSupportActionBar().setTitle(nameTitle);
    }
}
