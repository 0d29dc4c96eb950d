/*
 * Lets the user edit an existing product listing. The activity first fills its form from the
 * launching intent and from two server requests, one for the product's titles and descriptions and
 * one for its category's attributes. The user can pick photos, drag them into order, choose a
 * category and set location and phone options, which are kept in the "AllInformations"
 * preferences. On submit, getInfoAndInsert checks the form, fillingEmptyData completes half-filled
 * pairs, and upload sends every photo to Firebase Storage. Only when all uploads succeed does
 * insertProduct post the update with the image URLs and attribute values as JSON.
 */
package com.lanmerix.bazar;

import static android.content.ContentValues.TAG;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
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
import com.lanmerix.bazar.Module.CategoryAttributes;
import com.lanmerix.bazar.Module.FirebaseImages;
import com.lanmerix.bazar.ui.CategoryDialogFragment;
import com.lanmerix.bazar.ui.HomeFragment;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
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
 * The two listener interfaces bring photo taps back through OnItemClick and category choices back
 * through onCategorySelected.
 */
public class EditProductActivity extends AppCompatActivity implements ImagesAdapter.OnItemListener,CategoryDialogFragment.CategorySelectedListener{

    RecyclerView recyclerView,categoryAttrRecycler;
    private ImagesAdapter imagesAdapter;
    CategoryAttrAdapter categoryAttrAdapter;
    LinearLayoutManager linearLayoutManager;
    ArrayList<CategoryAttributes> categoryAttributesArrayList;
    MaterialButton uploadBtn;
    /**
     * These come from the intent extras; productID is sent back as product_id. The uid and name
     * actually sent are read from the "userInfo" preferences at submit time.
     */
    String firebaseID, firebaseName,pLocation,pPhoneNumber,pPrice,priceDollar,productID;
    private String categoryID;
    String priceUS, priceIQD;
    String zoneID,categoryNameS,lat,lng;
    /**
     * lang is "1" unless the "Language" preference is "en", which makes it "2". It decides which
     * edit fields hold the ku texts and which hold the ar texts, and it is sent as language_id.
     */
    String lang= "1",showPhone,imageFilename;
    Bitmap bmp;
    /**
     * Static and public, so it is shared by every instance of this activity; onCreate points it at
     * the current layout's bar.
     */
    public static ProgressBar progressBar;
    MaterialTextView categoryName,infosTxt,categorytxt;
    RelativeLayout categoryLayout;
    MaterialCardView cardView;
    View viewCategory;
    /**
     * Filled first from the server by setNameDesc, then read back from the edit fields in
     * getInfoAndInsert, and completed by fillingEmptyData before sending.
     */
    private String productTku,productDescku,productTar,productDescar;
    LinearLayout linearLayoutInfo;
    TextInputEditText productPriceIQD,productPriceUSD,productTitleOther,productTitle,productDesc,productDescOther;
    private static final int DELETE_REQUEST_CODE = 100;
    private static final String PHOTOS_KEY = "easy_image_photos_list";
    /**
     * The picked photo URIs, in the order shown and uploaded. The picker result replaces the list,
     * upload empties it, and a failed upload puts the photos back.
     */
    private ArrayList<Uri> photos;
    /**
     * Download URLs from the latest successful upload, in the same order as the photos;
     * imagesToJSON serializes this list.
     */
    List<FirebaseImages> imageAddressList;

    private static final String KEY_RECYCLER_STATE = "recycler_state";
    /**
     * Static, so the saved scroll position outlives this instance and is applied by the next one
     * to resume.
     */
    private static Bundle mBundleRecyclerViewState;

    /* Drag n drop */
    ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.START | ItemTouchHelper.END, 0) {
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {

            int fromPosition = viewHolder.getAdapterPosition();
            int toPosition = target.getAdapterPosition();

            // Swapping inside photos changes the upload order too, so the photo dragged to the
            // front becomes the product's main image.
            Collections.swap(photos, fromPosition, toPosition);
            recyclerView.getAdapter().notifyItemMoved(fromPosition, toPosition);

            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every view must be looked up before getIntentFun runs, because that method writes into
        // the category, price and title fields.
        setContentView(R.layout.activity_edit_product);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Any preference value other than "en", including the "1" default, keeps lang at "1".
        SharedPreferences mPrefs = getSharedPreferences("Language", MODE_PRIVATE);
        String lang_prefs = mPrefs.getString("lang","1");
        if(lang_prefs.equals("en")){
            lang = "2";
        }

        recyclerView = findViewById(R.id.recycler_view);
        categoryAttrRecycler = findViewById(R.id.categoryAttrRecycler);
        cardView = findViewById(R.id.cardView);
        categoryLayout = findViewById(R.id.productCategoryLayout);
        categoryName = findViewById(R.id.productCategory);
        categorytxt = findViewById(R.id.categorytxt);

        linearLayoutInfo = findViewById(R.id.infos);
        productTitleOther = findViewById(R.id.productTitleOtherLang);
        productTitle = findViewById(R.id.productTitle);
        infosTxt = findViewById(R.id.infosTxt);
        productDesc = findViewById(R.id.productDesc);
        viewCategory = findViewById(R.id.viewCategory);
        productDescOther = findViewById(R.id.productDescOtherLang);
        productPriceIQD = findViewById(R.id.priceIQDEdt);
        productPriceUSD = findViewById(R.id.priceUSEdt);

        progressBar = findViewById(R.id.progressBar);
        uploadBtn = findViewById(R.id.uploadBtn);

        // The attribute adapter is created before getIntentFun, which clears and refreshes this
        // list through getCategoryAttributes.
        categoryAttrRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        categoryAttrRecycler.setItemAnimator(new DefaultItemAnimator());
        categoryAttributesArrayList = new ArrayList<>();
        categoryAttrAdapter = new CategoryAttrAdapter(this, categoryAttributesArrayList);
        categoryAttrRecycler.setAdapter(categoryAttrAdapter);

        photos = new ArrayList<>();
        imageAddressList = new ArrayList<>();
        // Reads the extras and starts both server requests. Its preference writes reset the
        // location and phone values for this edit.
        getIntentFun();

        // After recreation, the saved photo list replaces the empty one. The images adapter is
        // built afterwards, so it receives the restored list.
        if (savedInstanceState != null) {
            photos = savedInstanceState.getParcelableArrayList(PHOTOS_KEY);
        }

        linearLayoutManager
                = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter is given the activity twice: once as context and once as the OnItemListener
        // that receives taps.
        imagesAdapter = new ImagesAdapter(this, photos, this);
        recyclerView.setAdapter(imagesAdapter);


        //open gallery
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGallery();
            }
        });


        /* Drag & Drop */
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleCallback);
        // Lets the user reorder the horizontal photo strip through simpleCallback.
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // The dialog reports back through onCategorySelected, which also reloads the attribute
        // rows.
        categoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fm = getSupportFragmentManager();
                CategoryDialogFragment categoryDialogFragment = new CategoryDialogFragment();
                categoryDialogFragment.setCategorySelectedListener(EditProductActivity.this);
                categoryDialogFragment.show(fm, "CategoryDialogFragment");
            }
        });


        linearLayoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // AddInformation is started without waiting for a result; anything it changes has
                // to come through the "AllInformations" preferences that getInfoAndInsert reads.
                openInfoActivity();
            }
        });

        uploadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getInfoAndInsert();
            }
        });

    }



    /**
     * A missing intent leaves every field null, yet the requests and preference writes below still
     * run with those nulls.
     */
    public void getIntentFun(){
        Intent intent = getIntent();

        if(intent !=null){
            productID = intent.getStringExtra("productID");
            getSupportActionBar().setTitle(intent.getStringExtra("productTitle"));
            pPrice = intent.getStringExtra("productPrice");
            priceDollar = intent.getStringExtra("productPriceUS");
            pLocation = intent.getStringExtra("productLocation");
            pPhoneNumber = intent.getStringExtra("phoneNumber");
            zoneID = intent.getStringExtra("zoneID");
            categoryID = intent.getStringExtra("categoryID");
            categoryNameS = intent.getStringExtra("categoryName");
            firebaseID = intent.getStringExtra("firebaseUID");
            firebaseName = intent.getStringExtra("firebaseName");
            lat = intent.getStringExtra("Lat");
            lng = intent.getStringExtra("Long");
        }
        // Asynchronous: the title and description fields are filled only when the response
        // arrives.
        setNameDesc(HomeFragment.user,HomeFragment.key,productID);
        categoryName.setText(categoryNameS);
        categoryName.setVisibility(View.VISIBLE);
        categorytxt.setTextSize(14);
        productPriceIQD.setText(pPrice);
        productPriceUSD.setText(priceDollar);
        getCategoryAttributes(HomeFragment.user,HomeFragment.key,categoryID,lang);
        // showPhone stays null unless the intent carried a real number (not empty, not "0"). A
        // null value makes putString drop the key, so getInfoAndInsert later reads "" and hides
        // the phone.
        if(!(pPhoneNumber == null) && !pPhoneNumber.isEmpty() && !pPhoneNumber.equals("0")){
            showPhone = "true";
        }
        // These keys are what getInfoAndInsert reads back, so the listing's current location, zone
        // and phone choice are the defaults for this edit.
        SharedPreferences.Editor editor = getSharedPreferences("AllInformations", MODE_PRIVATE).edit();
        editor.putString("showPhone",showPhone);
        editor.putString("selectedLat",lat);
        editor.putString("selectedLong",lng);
        editor.putString("zoneID",zoneID);
        editor.putString("Address",pLocation);
        editor.apply();
    }


    /**
     * One entry per loaded attribute, whether or not its row is laid out. The text is the value
     * typed into its field, which the adapter keeps on the attribute, not the attribute name loaded
     * into the list.
     */
    private ArrayList<CategoryAttributes> getAttrList() {
        ArrayList<CategoryAttributes> attrsList = new ArrayList<>();

        for (int i = 0; i < categoryAttributesArrayList.size(); i++) {
            String attr_id = categoryAttributesArrayList.get(i).getAttr_id();
            String attr_text = categoryAttributesArrayList.get(i).getAttr_value();

            CategoryAttributes categoryAttributes = new CategoryAttributes(attr_id,attr_text);
            attrsList.add(categoryAttributes);
        }
        return attrsList;
    }

    /**
     * Reads the form and saved preferences, checks each required part in a fixed order, and calls
     * upload only when everything passes. Only the first failing check is reported; the user fixes
     * it and taps again.
     */
    public void getInfoAndInsert(){

        SharedPreferences pref = getSharedPreferences("AllInformations", MODE_PRIVATE);
        String savedShowPhone = pref.getString("showPhone","");
        // Missing coordinates default to "0.0".
        String savedLat = pref.getString("selectedLat","0.0");
        String savedLng = pref.getString("selectedLong","0.0");

        // A non-empty saved zone replaces the one from the intent; an empty one keeps the intent's
        // value.
        if(!pref.getString("zoneID","").isEmpty()){
            zoneID= pref.getString("zoneID","");
        }
        String address = pref.getString("Address","");

        SharedPreferences userInfo = getSharedPreferences("userInfo", MODE_PRIVATE);
        String uid = userInfo.getString("firebaseUID", "");
        String phoneNumber = userInfo.getString("phoneNumber", "");
        String fullName = userInfo.getString("firstName", "") + " " + userInfo.getString("lastName", "");

        // With lang "1" the main fields are the ku texts and the "other" fields are ar; otherwise
        // the roles swap. setNameDesc fills the fields using the same mapping.
        if(lang.equals("1")) {

            productTku = productTitle.getText().toString();
            productTar = productTitleOther.getText().toString();

            productDescku = productDesc.getText().toString();
            productDescar = productDescOther.getText().toString();
        }else{

            productTar = productTitle.getText().toString();
            productTku = productTitleOther.getText().toString();

            productDescar = productDesc.getText().toString();
            productDescku = productDescOther.getText().toString();
        }


        priceIQD = productPriceIQD.getText().toString();
        priceUS = productPriceUSD.getText().toString();

        // Each pair needs only one non-empty member. For example, an ar title alone passes, and
        // fillingEmptyData later copies it into the ku title.
        if(productTku.isEmpty() && productTar.isEmpty()){
            productTitle.setError("");
            productTitle.setFocusable(true);
            productTitleOther.setError("");
            Toast.makeText(getApplication(),getResources().getString(R.string.enterProductTitle),Toast.LENGTH_LONG).show();
        }else if(productDescku.isEmpty() && productDescar.isEmpty()){
            productDesc.setError("");
            productDesc.setFocusable(true);
            productDescOther.setError("");
            Toast.makeText(getApplication(),getResources().getString(R.string.enterProductDesc),Toast.LENGTH_LONG).show();
        }else if(priceIQD.isEmpty() && priceUS.isEmpty()){
            productPriceIQD.setError("");
            productPriceIQD.setFocusable(true);
            productPriceUSD.setError("");
            Toast.makeText(getApplication(),getResources().getString(R.string.enterPrice),Toast.LENGTH_LONG).show();
        }else if (zoneID.isEmpty()) {
            Toast.makeText(this, getResources().getString(R.string.pick_city),Toast.LENGTH_LONG).show();
            infosTxt.setTextColor(ContextCompat.getColor(this, android.R.color.holo_red_dark));
        }else if(categoryID == null || categoryID.isEmpty()){
            categorytxt.setTextColor(ContextCompat.getColor(this,android.R.color.holo_red_dark));
            viewCategory.setBackgroundColor(ContextCompat.getColor(this,android.R.color.holo_red_dark));
        }else if(photos.size() == 0){
            Toast.makeText(this,getResources().getString(R.string.chooseImage),Toast.LENGTH_LONG).show();
        }else{

            String phone_show;
            // Any non-empty saved showPhone sends the signed-in user's phone from "userInfo", not
            // the number that came with the intent.
            if(savedShowPhone.isEmpty()){
                phone_show= "";
            }else{
                phone_show = phoneNumber;
            }
            // Must run after validation, which guarantees at least one member of each pair is
            // non-empty, so both members are filled afterwards.
            fillingEmptyData();
            // Only the case where both coordinates are empty is replaced; a single empty one is
            // sent as is.
            if(savedLat.isEmpty() && savedLng.isEmpty()){
                savedLat="0.0";
                savedLng="0.0";
            }

            upload(uid, fullName, phone_show, categoryName.getText().toString(),savedLat,savedLng,
                    priceIQD,priceUS, address, productTku, productDescku, productTar,
                    productDescar, categoryID, zoneID);

        }

    }

    /**
     * Copies the filled member of each text pair into the empty one, so both languages are always
     * sent.
     */
    public void fillingEmptyData(){
        if(productTku.isEmpty()){
            productTku = productTar;
        }else if(productTar.isEmpty()){
            productTar = productTku;
        }

        if(productDescku.isEmpty()){
            productDescku = productDescar;
        }else if(productDescar.isEmpty()){
            productDescar = productDescku;
        }

        // Only one of the two prices can be empty at this point. For example, IQD "" with US "25"
        // becomes IQD "0" with US "25", and the else branch covers the reverse case.
        if(priceIQD.isEmpty()){
            priceIQD = "0";
        }else if(priceUS.isEmpty()){
            priceUS = "0";
        }

    }

    /**
     * Posts the update to HomeFragment.URL through the shared Volley queue. Any response body
     * counts as success; only a Volley error leads to uploadFailed.
     */
    private void insertProduct(String username,String key,String firebase_id,String firebase_fullname,String phone_number,String model,
                                         String latitude,String longitude,String price,String price_d,String location,String image,
                                             String name_ku,String description_ku,String name_ar,String description_ar,
                                             String product_category,String zone_id,
                                         String images_array,String attr_array){


        Response.Listener<String> responseListener = new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {


                // The success path clears the "AllInformations" preferences, so the next edit
                // starts from the intent's values again.
                progressBar.setVisibility(View.GONE);
                uploadBtn.setText(getResources().getString(R.string.donePosting));
                getSharedPreferences("AllInformations", MODE_PRIVATE).edit().clear().apply();

                MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(EditProductActivity.this)
                        .setCancelable(false)
                        .setTitle(R.string.donePosting)
                        .setMessage(R.string.postPending)
                        .setPositiveButton(R.string.okay, (dialog, which) -> {
                            Intent intent = new Intent(EditProductActivity.this,MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);

                        });
                alertDialogBuilder.create().show();
            }

        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the user is told, and the button can be tapped again once photos are
                // picked again (upload cleared them, so the strip is emptied too).
                Log.d(TAG, "onErrorResponse: Error ",error.getCause());
                uploadFailed();

            }
        };
        StringRequest updateProduct = new StringRequest(Request.Method.POST,
                HomeFragment.URL,responseListener, errorListener) {

            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                params.put("username", username);
                params.put("key", key);
                // This flag picks the update action on the server; product_id selects which
                // product to update.
                params.put("updateproduct", "1");
                params.put("product_id", productID);
                params.put("firebase_id", firebase_id);
                params.put("firebase_fullname", firebase_fullname);
                params.put("phone_number", phone_number);
                params.put("model", model);
                params.put("Latitude", latitude);
                params.put("Longitude", longitude);
                params.put("price", price);
                params.put("price_d", price_d);
                params.put("location", location);
                params.put("image", image);
                params.put("name_ku", name_ku);
                params.put("description_ku", description_ku);
                params.put("name_ar", name_ar);
                params.put("description_ar", description_ar);
                params.put("product_category", product_category);
                params.put("zone_id", zone_id);
                params.put("product_images", images_array);
                params.put("product_attribute", attr_array);

                return params;
            }
        };
        HomeFragment.queue(this).add(updateProduct);
    }


    /**
     * Uploads the photos to Firebase Storage under Pictures, waits for every download URL, then
     * calls insertProduct. The button is blocked from this point until either the success dialog
     * or uploadFailed.
     */
    public void upload(final String firebase_id, final String firebase_fullname, final String phone_number, final String model,
                       final String latitude, final String longitude, final String price, final String price_d,final String location,
                       final String name_ku, final String description_ku, final String name_ar,final String description_ar, final String product_category,
                       final String zone_id) {

        // Returns silently on an empty list, leaving the button and progress bar untouched.
        if (photos.size() < 1) {
            return;
        }

        progressBar.setVisibility(View.VISIBLE);
        uploadBtn.setText(getResources().getString(R.string.waitPlease));
        uploadBtn.setClickable(false);


        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference picturesReference = storage.getReference().child("Pictures");

        // Create copy of photos, to prevent new photos being added during upload.
        List<Uri> photosToUpload = new ArrayList<>(photos);
        // On success the live list stays empty; on failure the onComplete handler adds the copied
        // photos back.
        photos.clear();

        // This list is gonna be filled with task that'll return the image's URL after uploading to firebase
        List<Task<Uri>> uploadedImageUrlTasks = new ArrayList<>(photosToUpload.size());

        for (Uri photo : photosToUpload) {

            // Get filename: a unique prefix keeps photos whose URIs end alike, e.g. the same media
            // id on two devices, from writing the same storage object.
            imageFilename = UUID.randomUUID() + "-" + photo.getLastPathSegment();

            Log.d("upload.onClick()", "Starting upload for \"" + imageFilename + "\"...");

            try {
                // Each photo is decoded in full on the calling thread before it is compressed.
                bmp = MediaStore.Images.Media.getBitmap(getContentResolver(), photo);
            } catch (IOException e) {
                e.printStackTrace();
                // An unreadable photo fails the whole upload rather than sending the previous
                // photo's bitmap, or nothing, in its place.
                uploadedImageUrlTasks.add(Tasks.<Uri>forException(e));
                continue;
            }

            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            if (bmp != null) {
                // JPEG at quality 25 keeps the stored file small. If no bitmap is returned, an
                // empty byte array is uploaded.
                bmp.compress(Bitmap.CompressFormat.JPEG, 25, baos);
            }
            byte[] data = baos.toByteArray();

            // Objects are stored as Pictures/<unique prefix>-<last path segment>, one per upload.
            final StorageReference imageRef = picturesReference.child(imageFilename);


            // Upload file to Firebase Storage
            UploadTask uploadTask = imageRef.putBytes(data);

            // Chains the upload into a download-URL request, so each entry in the list completes
            // with a URL or fails with the upload's exception.
            Task<Uri> uploadedImageUrlTask = uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                @Override
                public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                    if (!task.isSuccessful()) {
                        // Handle unsuccessful uploads
                        Log.d("upload.onClick()", "Upload for \"" + imageFilename + "\" failed!");
                        throw task.getException();
                    }

                    // Upload succeeded. Return the image's URL
                    Log.d("upload.onClick()", "Upload for \"" + imageFilename + "\" finished. Fetching download URL...");
                    return imageRef.getDownloadUrl();
                }
            });
            uploadedImageUrlTasks.add(uploadedImageUrlTask);

        }


        // Create a Task that will receive a list of the uploaded images' URLs when they're all uploaded
        Task<Void> uploadedImageUrlsTask = Tasks.whenAll(uploadedImageUrlTasks);


        // whenAll succeeds only if every task succeeds. A single failed photo, whether from
        // reading or uploading, sends the whole attempt to the else branch.
        uploadedImageUrlsTask.addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {

                    // Only this attempt's URLs: an earlier failed update leaves its own here.
                    imageAddressList.clear();
                    // The URL tasks are read in the same order as photosToUpload, so
                    // imageAddressList keeps the strip's order.
                    for (Task<Uri> uploadedImageUrlTask : uploadedImageUrlTasks) {
                        // For each uploaded image
                        // The Task has finished successfully, so we can access the result
                        Uri downloadUrl = uploadedImageUrlTask.getResult();


                        FirebaseImages firebaseImages = new FirebaseImages(downloadUrl.toString());
                        imageAddressList.add(firebaseImages);
                    }

                    // The first photo's URL is sent as the main image. The list has at least one
                    // entry because upload returns early when there are no photos.
                    String image = imageAddressList.get(0).getImgURL();

                    String imagesArray = imagesToJSON();
                    String attrArray = AttrToJSON();

                    insertProduct(HomeFragment.user,HomeFragment.key,firebase_id,firebase_fullname,phone_number,model,
                            latitude,longitude,price,price_d,location,image,
                            name_ku,description_ku,name_ar,description_ar,product_category,zone_id,
                            imagesArray,attrArray);
                } else {
                    // A failed upload is reported and its photos come back, so the user can try again.
                    photos.addAll(photosToUpload);
                    uploadFailed();
                }
            }
        });
    }

    /**
     * Builds an object keyed by position; for example, two URLs give {"0":"u0","1":"u1"}.
     */
    public String imagesToJSON(){

        JSONObject jsonObject = new JSONObject();

        try {
            for (int i = 0; i < imageAddressList.size(); i++) {
                jsonObject.put(String.valueOf(i), imageAddressList.get(i).getImgURL());
            }
        } catch (JSONException e) {
        }
        // org.json escapes every slash as a backslash followed by a slash, so removing all
        // backslashes returns the URLs to their plain form.
        return jsonObject.toString().replaceAll("\\\\", "");
    }

    /**
     * Builds one object keyed by attribute id, for example
     * {"12":{"attr_id":"12","attr_text":"Red"}}. If two attributes share an id, the later one
     * replaces the earlier.
     */
    public String AttrToJSON(){

        JSONObject jsonObj = new JSONObject();

        try {
            // getAttrList builds a new list on each call, so each loop step rebuilds it several
            // times. The texts it returns are the typed values, not the loaded names.
            for (int i = 0; i < getAttrList().size(); i++) {
                JSONObject eachobject = new JSONObject();
                eachobject.put("attr_id", getAttrList().get(i).getAttr_id());
                eachobject.put("attr_text", getAttrList().get(i).getAttr_text());
                jsonObj.put(getAttrList().get(i).getAttr_id(), eachobject);
            }
        } catch (JSONException e) {
        }
        return jsonObj.toString();
    }



    public void openInfoActivity() {
        Intent intent = new Intent(this, AddInformation.class);
        startActivity(intent);
    }

    /**
     * The picker opens with the current photos already selected and allows up to 10. Its result
     * replaces the whole list in onActivityResult.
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
                .setHomeAsUpIndicatorDrawable(ContextCompat.getDrawable(this,R.drawable.back))
                .setDoneButtonDrawable(ContextCompat.getDrawable(this,R.drawable.done))
                .setAllViewTitle(getResources().getString(R.string.all_photos))
                .setActionBarTitle(getResources().getString(R.string.gallery))
                .textOnImagesSelectionLimitReached(getResources().getString(R.string.LimitReached))
                .textOnNothingSelected(getResources().getString(R.string.noPhotoSelected))
                .startAlbum();

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Separates the full-screen viewer's delete result from the picker result; other request
        // codes are ignored.
        switch (requestCode) {

            case DELETE_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    // The position comes back from ShowImageFullScreen, and the adapter removes
                    // that photo from its list.
                    int position = data.getIntExtra("Position", 11);

                    imagesAdapter.removeAt(position);

                }
                return;

            // FishBun album picker result
            case FishBun.REQUEST_CODE:
                if (resultCode == RESULT_OK) {

                   ArrayList<Uri> path = data.getParcelableArrayListExtra("intent_path");

                   // photos and the adapter both switch to the returned list, which holds the
                   // whole new selection, including photos that were preselected and kept.
                   photos = path;
                   /* Reloading Adapter */
                   imagesAdapter.changePath(path);
                }


        }


    }

    /**
     * Saves the strip's scroll state into the static bundle so that onResume can restore it.
     */
    @Override
    public void onPause() {
        super.onPause();
        // save RecyclerView state
        mBundleRecyclerViewState = new Bundle();
        Parcelable listState = recyclerView.getLayoutManager().onSaveInstanceState();
        mBundleRecyclerViewState.putParcelable(KEY_RECYCLER_STATE, listState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // restore RecyclerView state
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
        Toast.makeText(EditProductActivity.this, getResources().getString(R.string.errorOccured), Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate reads the photos back under this key when the activity is recreated.
        outState.putParcelableArrayList(PHOTOS_KEY, photos);
    }

    /**
     * Sends the full photo list and the tapped index, as a string, to the viewer. A delete there
     * returns under DELETE_REQUEST_CODE.
     */
    @Override
    public void OnItemClick(final int position) {

      Intent intent = new Intent(this, ShowImageFullScreen.class);
        intent.putParcelableArrayListExtra("ImageList", photos);
        intent.putExtra("clickPosition", String.valueOf(position));
        startActivityForResult(intent, DELETE_REQUEST_CODE);

    }


    /**
     * Replaces the category and reloads its attributes in the current language. Values typed for
     * the old category's attributes are lost, because the list is cleared.
     */
    @Override
    public void onCategorySelected(String name, String id) {
        categoryName.setText(name);
        categoryName.setVisibility(View.VISIBLE);
        categorytxt.setTextSize(14);
        categoryID = id;
        getCategoryAttributes(HomeFragment.user, HomeFragment.key, categoryID, lang);

    }


    /**
     * Clears the attribute rows at once, then refills them from the server's array of objects with
     * attribute_id and attr_name.
     */
    private void getCategoryAttributes(String username,String key,String categoryID,String lang){

        // Clear Category Attributes
        categoryAttributesArrayList.clear();
        // Notifying here empties the visible list even if the request later fails, when it stays
        // empty.
        categoryAttrAdapter.notifyDataSetChanged();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                HomeFragment.URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {


                try {

                    // If the response is not a JSON array, the exception is only printed and the
                    // list stays as it is.
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        // attr_name is stored as attr_text, so until the user types, the list
                        // holds names. getAttrList reads the typed values, kept beside them, instead.
                        String  attr_id= jsonObject.getString("attribute_id");
                        String  attr_text= jsonObject.getString("attr_name");

                        CategoryAttributes categoryAttributes = new CategoryAttributes();
                        categoryAttributes.setAttr_id(attr_id);
                        categoryAttributes.setAttr_text(attr_text);

                        categoryAttributesArrayList.add(categoryAttributes);

                    }
                    /* notifying list adapter about data changes
                     * so that it renders the list view with updated data
                     */
                    categoryAttrAdapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "onErrorResponse: Error ",error.getCause());

            }
        }) {

            // getCategoryAttr carries the category id, and language_id selects the language of the
            // attribute names.
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("username", username);
                params.put("key", key);
                params.put("getCategoryAttr", categoryID);
                params.put("language_id",lang);


                return params;
            }

        };

        HomeFragment.queue(this).add(strReq);

    }

    /**
     *
     * Fetching the current product desc
     */

    private void setNameDesc(String username,String key,String productID){


        StringRequest strReq = new StringRequest(Request.Method.POST,
                HomeFragment.URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {


                    // If the array holds more than one object, each overwrites the last, so the
                    // final object's texts are used; an empty array leaves the fields as they
                    // were.
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        productTku= jsonObject.getString("name");
                        productTar = jsonObject.getString("name_ar");
                        productDescku= jsonObject.getString("description");
                        productDescar = jsonObject.getString("description_ar");

                    }
                    // Uses the same language-to-field mapping that getInfoAndInsert reads back, so
                    // the texts return to the server under the same keys.
                    if (lang.equals("1")){

                        productTitle.setText(productTku);
                        productTitleOther.setText(productTar);
                        productDesc.setText(productDescku);
                        productDescOther.setText(productDescar);

                    }else{

                        productTitle.setText(productTar);
                        productTitleOther.setText(productTku);
                        productDesc.setText(productDescar);
                        productDescOther.setText(productDescku);

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "onErrorResponse: Error ",error.getCause());

            }
        }) {

            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("username", username);
                params.put("key", key);
                // getproductdesc carries the product id whose titles and descriptions are
                // returned.
                params.put("getproductdesc", productID);

                return params;
            }

        };

        HomeFragment.queue(this).add(strReq);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar up arrow only closes this screen; nothing in the form is saved.
        if(item.getItemId() == android.R.id.home){

            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
