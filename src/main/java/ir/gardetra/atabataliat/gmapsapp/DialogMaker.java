/*
 * Shows a list dialog of marker titles from one of three groups in MakeensMarker and, on a tap,
 * opens Activity_place with the chosen entry's title and id; the choice lives in static fields
 * shared by every dialog.
 */
package ir.gardetra.atabataliat.gmapsapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import ir.gardetra.atabataliat.Activity_place;

import java.util.List;

public class DialogMaker {

	static	 Dialog dialog;
	static int selectedIndex;
	static int selectedId ;
	static String selectedTitle;
	
	public static int dMaker (final int group , String title , final Context context){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);


		// group 1, 2 or 3 picks the title list; any other value leaves list null and toArray
		// throws a NullPointerException.
		List<String> list = null ;
		if (group == 1)
			list = MakeensMarker.markerTitlesN;

		if (group == 2)
			list = MakeensMarker.markerTitlesK;

		if (group == 3)
			list = MakeensMarker.markerTitlesS;


		CharSequence[] items = list.toArray(new CharSequence[list.size()]);
		builder.setItems(items , new DialogInterface.OnClickListener() {



			@Override
			public void onClick(DialogInterface dialogInterface, int which) {

				// which indexes the group's id and title lists alike, so both must line up with
				// the titles shown.
				selectedIndex = which;
				if (group == 1){
					selectedId = MakeensMarker.markerIdsN.get(selectedIndex);
					selectedTitle= MakeensMarker.markerTitlesN.get(selectedIndex);
				}
				if (group == 2) {
					selectedId = MakeensMarker.markerIdsK.get(selectedIndex);
					selectedTitle= MakeensMarker.markerTitlesK.get(selectedIndex);
				}
				if (group == 3){
					selectedId = MakeensMarker.markerIdsS.get(selectedIndex);
					selectedTitle= MakeensMarker.markerTitlesS.get(selectedIndex);
				}
				Log.i("zzzzz", "zzz" + selectedId);
				// Callers must pass an Activity, since context is cast to one to start
				// Activity_place for result with request code 1.
				Intent intent = new Intent(context , Activity_place.class);
				intent.putExtra("TITLE", selectedTitle).putExtra("ID", selectedId);
				((Activity)context).startActivityForResult(intent, 1);
				Log.i("zzzz", "zzzzz" + selectedId);
			}

		});

		// show() returns before any tap, so the value returned is selectedId from an earlier
		// selection, or 0.
		builder.show();

		return selectedId ;


	}


}
