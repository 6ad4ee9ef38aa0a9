/*
 * Fills each row of an account list with the entry's name, its username and its password,
 * decrypted with an AES key derived from the code that DataBaseHandler.readCode returns. Each row
 * can save edited credentials back to the database encrypted, open UpdateFieldDataActivity with
 * decrypted values, show or hide the password, and pop up additional info. Boolean arrays indexed
 * by row position record which rows are marked for deletion. The marked count drives
 * HomeActivity's static delete bar and add button, and touches on row widgets first close
 * HomeActivity's menu when it is out. The static expand and collapse methods animate any view's
 * height.
 */
package com.dalnevia.forgetpassword.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnevia.forgetpassword.R;
import com.dalnevia.forgetpassword.database.DataBaseHandler;
import com.dalnevia.forgetpassword.database.DataFields;
import com.dalnevia.forgetpassword.mainactivities.HomeActivity;
import com.dalnevia.forgetpassword.mainactivities.UpdateFieldDataActivity;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class CustomListArrayAdapter extends ArrayAdapter<DataFields> {
	
	/**
	 * Field initializers run after super(...) in the constructor, so getContext() already returns
	 * the constructor's context here, and dbHandler below is built with it.
	 */
	private Context context = getContext(); 
	private List<DataFields> items;
	/**
	 * Caches one inflated row's child views and is stored as that row view's tag, so a recycled
	 * row skips the findViewById lookups.
	 */
	public static class ViewHolder {
		
		DataFields dataFields;
		CheckBox mDeleteCheck;
		EditText displayName;
		EditText displayPwd;
		CheckBox displayShow;
		ImageView displayUpdate;
		ImageView displayAddInfoImg;
		TextView mName;
		ImageView displaySave;
		
	}
	/**
	 * One field shared by all rows: getView resets it on every call and some listeners reassign it
	 * from the touched view's parent tag, so it refers to whichever row was handled last.
	 */
	private ViewHolder holder = null;
	/**
	 * These arrays are sized once from the constructor's list and indexed by row position, so they
	 * cover only the items present when the adapter was built.
	 */
	private boolean clickPositions[] ;
	private boolean addInfoPositions[] ;
	/**
	 * Static, so any code can read it, and every new adapter replaces it with a fresh all-false
	 * array.
	 */
	public static boolean deletePositions[] ;
	private int deleteClicked = 0;
	/**
	 * Stays null if key derivation throws; later decrypt calls then fail inside their own catch
	 * blocks.
	 */
	private String key = null;
	public static ArrayList<String> mSameName = new ArrayList<String>();
	public static ArrayList<DataFields> mFieldId = new ArrayList<DataFields>();
	private DataBaseHandler dbHandler = new DataBaseHandler(context);
	public static RelativeLayout displayRL;
	public static int count = 0;
	
	public CustomListArrayAdapter(Context context, int textViewResourceId, List<DataFields> items) {
        super(context, textViewResourceId, items);
        this.context = context;
        this.items = items;
        //Initialize the boolean array
        clickPositions = new boolean[items.size()];   
        deletePositions = new boolean[items.size()];
        addInfoPositions = new boolean[items.size()];
		for(int i=0;i<items.size();i++)
		{
			clickPositions[i] = false;
			deletePositions[i] = false;
			addInfoPositions[i] = false;
	
		}
		// This function saves the key
		try {
			// Derives the key once per adapter so getView can decrypt every row without reading
			// the database again.
			key = AES128EncryptionDecryption.keyGenerator(dbHandler.readCode());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}	
	}
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        holder = null;
        deleteClicked = 0;
        // getItem takes the item from the adapter's list, while the listeners below fetch theirs
        // through HomeActivity.hmDataListName at the same position.
        final DataFields rowItems = getItem(position);
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Only a missing convertView is inflated; a recycled row reuses the holder from its tag
        // and gets all values and listeners below rebound for the new position.
        if (convertView == null) {
		    convertView = mInflater.inflate(R.layout.expandable_list_item, null);
			holder = new ViewHolder(); 
			holder.dataFields = items.get(position);
			holder.mName = (TextView) convertView.findViewById(R.id.expandable_toggle_button);
			holder.displayUpdate = (ImageView) convertView.findViewById(R.id.displayRecordUpdate);
			holder.displayShow = (CheckBox) convertView.findViewById(R.id.displayRecordShow);
			holder.displayAddInfoImg = (ImageView) convertView.findViewById(R.id.displayRecordAddinfoImg);
			holder.displayName = (EditText) convertView.findViewById(R.id.displayRecordName);
			holder.displayPwd = (EditText) convertView.findViewById(R.id.displayRecordPwd);
			holder.mDeleteCheck = (CheckBox) convertView.findViewById(R.id.deleteCheck);
			holder.displaySave = (ImageView) convertView.findViewById(R.id.displaySave);

			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();	
		}
        // Tags are reset on every call because a recycled view may now show a different position.
        holder.mDeleteCheck.setTag(position);
        holder.mName.setTag(position);
        holder.displayShow.setTag(position);
        holder.displayUpdate.setTag(position);
        holder.displayName.setTag(position);
        holder.displayPwd.setTag(position);
        holder.displayAddInfoImg.setTag(position);
        holder.displaySave.setTag(position);
        // Captured so listeners can find this row view's own fields, since the shared holder field
        // may point elsewhere when they run.
        final View clickView=convertView;
        // Records this position's mark, then recounts all marked positions. For example, marks at
        // rows 0 and 3 give "DELETE (2)", show the delete bar and hide the add button, and a count
        // of zero restores the add button.
        holder.mDeleteCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
			  deleteClicked = 0;
			  holder = (ViewHolder)((View)buttonView.getParent()).getTag();
			  if(isChecked)
			  {
				  deletePositions[position] = true;
			  }
			  else
			  {
				  deletePositions[position] = false;
			  }
			  for(int i = 0; i<deletePositions.length; i++)
			  {
				if(deletePositions[i])
				{
				   deleteClicked++;
				}
			  }
			  if(deleteClicked != 0)
			  {
					HomeActivity.hmDeleteSelected.setText("DELETE (" + deleteClicked +")");
					HomeActivity.mDeleteFieldLL.setVisibility(View.VISIBLE);
					HomeActivity.hmDeleteSelected.setVisibility(View.VISIBLE);
					HomeActivity.hmDeleteSelected.setHeight(HomeActivity.hmAddField.getHeight());
					HomeActivity.hmDeleteSelected.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.delete_bg));
					HomeActivity.hmAddField.setVisibility(View.GONE);	 
			  }
			  else {
					  HomeActivity.hmDeleteSelected.setText("Delete");
					  HomeActivity.mDeleteFieldLL.setVisibility(View.GONE);
					  HomeActivity.hmAddField.setVisibility(View.VISIBLE);  
					  }
			}
        });
        
        // Saves only when the typed username differs from the stored one, or the typed password
        // differs from the stored password once decrypted. The key is derived again on each click
        // before comparing.
        holder.displaySave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DataFields df = (DataFields) HomeActivity.hmDataListName.getItemAtPosition(position);
				EditText uname = (EditText) clickView.findViewById(R.id.displayRecordName);
				EditText pwd = (EditText) clickView.findViewById(R.id.displayRecordPwd);
				try {
					key = AES128EncryptionDecryption.keyGenerator(dbHandler.readCode());
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}	

				try {
					if(!uname.getText().toString().equals(df.getUsername()) || !pwd.getText().toString().equals(AES128EncryptionDecryption.decrypt(key, df.getPwd())) ) 
					{
						// The whole password is re-encrypted even when only the username changed,
						// because updateData writes every field of the new DataFields.
						String storedPwd = AES128EncryptionDecryption.encrypt(key, pwd.getText().toString());
						int res = dbHandler.updateData(new DataFields(df.getId(), df.getName(), uname.getText().toString(), storedPwd, df.getAddInfo()));
						// updateData's result is treated as the number of rows changed, so zero is
						// reported as a failed update.
						if(res > 0) {
							// The saved values go into this row's own item, so reopening the row
							// and its update screen show them, and no other row gets them.
							df.setUsername(uname.getText().toString());
							df.setPwd(storedPwd);
							Toast.makeText(context, "Account details updated!", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(context, "Failed to update Account ! Try again", Toast.LENGTH_SHORT).show();
						}
					}
					
				} catch(Exception e){
					e.printStackTrace();
				}
			}
		});
        
        // Refills the username and password fields from the stored item, which discards edits that
        // were never saved.
        holder.mName.setOnClickListener(new View.OnClickListener() {
        	
			public void onClick(View v) {
				// Relies on the name view's direct parent being the row view that carries the
				// ViewHolder tag.
				holder = (ViewHolder)((View)v.getParent()).getTag();
				DataFields df = (DataFields) HomeActivity.hmDataListName.getItemAtPosition(position);
				holder.displayName.setText(df.getUsername());
				try {
					holder.displayPwd.setText(AES128EncryptionDecryption.decrypt(key, df.getPwd()));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
        // While HomeActivity's menu is out, a touch only closes it and returns true, which
        // consumes the event so the click never fires. Otherwise it returns false and normal
        // handling continues.
        holder.mName.setOnTouchListener(new View.OnTouchListener() {
        	
 			public boolean onTouch(View v, MotionEvent event) {
 				if(HomeActivity.menuOut)
 				{
 					HomeActivity.menuAnim();
 					return true;
 				}
 				return false;
 				
 			}
        });

        // Passes the item's fields to the update screen with the password decrypted. If decryption
        // throws, the "iPwd" extra is left out and the activity still starts.
        holder.displayUpdate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				holder = (ViewHolder)((View)v.getParent()).getTag();
				DataFields dataField = (DataFields) HomeActivity.hmDataListName.getItemAtPosition(position);
				// Set before startActivity, so HomeActivity can tell the app is opening its own
				// screen.
				HomeActivity.inApp = true;
			 	Intent intent = new Intent(context, UpdateFieldDataActivity.class);
			 	intent.putExtra("id", dataField.getId());
			 	intent.putExtra("iSiteName", dataField.getName());
			 	intent.putExtra("iUname", dataField.getUsername());
			 	try {
			 		intent.putExtra("iPwd", AES128EncryptionDecryption.decrypt(key, dataField.getPwd()));
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			 	intent.putExtra("iAddInfo", dataField.getAddInfo());
			 	context.startActivity(intent);
				clickPositions[position] = true;
			}
		});
                    
        // Switches the input type between visible-password and password. Both keep
        // TYPE_CLASS_TEXT, so only the masking changes.
        holder.displayShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
					TextView displayPwd = (TextView) clickView.findViewById(R.id.displayRecordPwd);
	 			   if(isChecked) {
	 				  displayPwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
	 			   }
	 			   else {
	 				  displayPwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
	 			   }
					}
		});
        // For additional information
        holder.displayAddInfoImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DataFields dataField = (DataFields) HomeActivity.hmDataListName.getItemAtPosition(position);
				// The dialog opens only for a non-empty text. Its OK handler is empty because a
				// positive button already dismisses the dialog.
				if(dataField.getAddInfo().length() != 0 )
					new AlertDialog.Builder(context)
				    .setIcon(android.R.drawable.ic_dialog_info)
				    .setTitle("Additional Information")
				    .setMessage(dataField.getAddInfo())
				    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int which) { 
				        }
				     })
				     .show();
			}
		});
        
        // Same menu-closing rule as the name view's touch listener.
        holder.displayName.setOnTouchListener(new View.OnTouchListener() {
 			public boolean onTouch(View v, MotionEvent event) {
 				if(HomeActivity.menuOut)
 				{
 					HomeActivity.menuAnim();
 					return true;
 				}
 				return false;
 				
 			}
        });
                                 
        // Same menu-closing rule as the name view's touch listener.
        holder.displayPwd.setOnTouchListener(new View.OnTouchListener() {
 			public boolean onTouch(View v, MotionEvent event) {
 				if(HomeActivity.menuOut)
 				{
 					HomeActivity.menuAnim();
 					return true;
 				}
 				return false;
 				
 			}
        });
        
        // Same menu-closing rule as the name view's touch listener.
        holder.displayAddInfoImg.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(HomeActivity.menuOut)
				{
					HomeActivity.menuAnim();
					return true;
				}
				return false;
				
			}
   });
       
      // Loads the typeface from the asset path held in R.string.font on every getView call.
      Typeface font = Typeface.createFromAsset(context.getAssets(),context.getResources().getString(R.string.font));
	  holder.mName.setTypeface(font);
	  holder.displayName.setTypeface(font);
	  holder.displayPwd.setTypeface(font);
      holder.mName.setText(rowItems.getName());
      holder.displayName.setText(rowItems.getUsername());
     
     	try {
		holder.displayPwd.setText(AES128EncryptionDecryption.decrypt(key, rowItems.getPwd()));
		} catch(Exception ex) {
			ex.printStackTrace();
		}
     
     	 // Hides the info icon for rows whose additional info is empty, and records the choice per
     	 // position.
     	 if(rowItems.getAddInfo().length() != 0) {
				holder.displayAddInfoImg.setVisibility(View.VISIBLE);
				addInfoPositions[position] = true;
		  }  else {
				holder.displayAddInfoImg.setVisibility(View.GONE);
				addInfoPositions[position] = false;
		  }
     
      // The listener is already attached, so a state change here fires it. It writes back the
      // value deletePositions already holds for this position, so only the count and the delete
      // bar are refreshed.
      holder.mDeleteCheck.setChecked(deletePositions[position]);
      // Collects each marked index once. For example, marks at rows 1 and 4 give a size of 2 and
      // the text "Delete (2)".
      ArrayList<Integer> positionCount = new ArrayList<Integer>();
      
      for(int i=0;i<deletePositions.length;i++) {
    	  if(deletePositions[i])
			{
				if(positionCount.size() == 0) {
					positionCount.add(i);
				}
				else {
					int test = 0;
						for(int j=0;j<positionCount.size();j++) {
							if(positionCount.get(j) == i) {
								test = 1;
							}
						}
						if(test != 1)
							positionCount.add(i);
				}
			}	
      }
      deleteClicked = positionCount.size(); 
      // With nothing marked, the bar is left as it was; only the checkbox listener hides it.
      if(deleteClicked > 0) {
    	  HomeActivity.mDeleteFieldLL.setVisibility(View.VISIBLE);
			HomeActivity.hmAddField.setVisibility(View.GONE);
			HomeActivity.hmDeleteSelected.setText("Delete (" + deleteClicked +")");
			
      }
		return convertView;
	}
    
    /**
     * Measures the view's full height, starts it at height 0 and grows it linearly. For example,
     * 300 px at density 2 is 150 dp, which gives a 75 ms animation.
     */
    public static void expand(final View v) {
        v.measure(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        final int targetHeight = v.getMeasuredHeight();

        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // At the final frame the height becomes WRAP_CONTENT instead of a fixed number, so
                // later content changes can still resize the view.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? RelativeLayout.LayoutParams.WRAP_CONTENT
                        : (int)(targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                // Returning true tells the framework that the view's bounds change while the
                // animation runs.
                return true;
            }
        };

        // Expansion speed of 2dp/ms
        a.setDuration((int)(targetHeight / v.getContext().getResources().getDisplayMetrics().density*0.5));
        v.startAnimation(a);
    }

    public static void collapse(final View v) 
    {
        // Uses the last measured height. For example, 200 px at interpolatedTime 0.25 becomes 150
        // px.
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) 
            {
                // At the final frame the view is set to GONE instead of height 0, and the height
                // stays at its last shrunken value.
                if(interpolatedTime == 1)
                    v.setVisibility(View.GONE);
                else
                {
                    v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() 
            {
                return true;
            }
        };
        // Collapse speed of 2dp/ms
        a.setDuration((int)(initialHeight / v.getContext().getResources().getDisplayMetrics().density*0.5));
        v.startAnimation(a);
    } 
}
