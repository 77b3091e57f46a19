/*
 * Receives the ad offer list and builds the task-count choices for the make-money screen. Offers
 * whose package is already installed are skipped. The rest append their name, package and point
 * value to the activity's parallel lists. From those lists it fills taskNums, taskNumLabels and
 * taskPoints with cumulative choices in steps of five and picks a default selection, then sends
 * 1001 to loadHandler. An empty list or a failure sends 1002; a null list sends nothing.
 */
package com.dalmetra.miguo.activity;

import android.util.Log;

import com.weltevel.GetAdListListener;
import com.dalmetra.miguo.R;
import com.dalmetra.miguo.util.AppInstallChecker;
import com.dalmetra.miguo.util.DebugLog;

import java.util.HashMap;
import java.util.List;

class MakeMoneyAdListListener implements GetAdListListener
{
    final MakeMoneyActivity activity;

    MakeMoneyAdListListener( MakeMoneyActivity pActivity )
    {
        activity = pActivity;
    }

    @Override
    public void getAdListSucceeded( List list )
    {
        if ( list != null )
        {
            if ( list.size() != 0 )
            {
                DebugLog.warn( "showOrUpdateDianjoyOffer getAdListSucceeded", list.size() );

                for ( int i = 0; i < list.size(); ++i )
                {
                    // Each map must hold pack_name and name as String and number as Integer; other
                    // types throw ClassCastException on the casts below.
                    HashMap map = (HashMap) list.get( i );

                    if ( !AppInstallChecker.isInstalled( activity.context, (String) map.get( "pack_name" ) ) )
                    {
                        // taskNames, taskPackages and adPoints are appended to, not cleared, so
                        // their entries build up across calls.
                        activity.taskNames.add( (String) map.get( "name" ) );
                        activity.taskPackages.add( (String) map.get( "pack_name" ) );
                        activity.adPoints.add( (Integer) map.get( "number" ) );
                    }
                }

                activity.taskNumLabels.clear();

                if ( activity.taskNames.size() > 5 )
                {
                    // Group the tasks in steps of five; the last group holds all of them
                    int groupCount = activity.taskNames.size() / 5;
                    int remainder = activity.taskNames.size() % 5;

                    // groupCount rounds up. For 12 tasks, 12 / 5 = 2 with remainder 2, giving 3
                    // groups with cumulative counts 5, 10 and 12.
                    if ( remainder != 0 )
                    {
                        ++groupCount;
                    }

                    Log.e( "debug", "a = " + groupCount );
                    Log.e( "debug", "b = " + remainder );

                    for ( int i = 0; i < groupCount; ++i )
                    {
                        Log.e( "debug", "i = " + i );

                        // Summing every adPoint makes the last choice's points match its count,
                        // even when that count is not a multiple of five.
                        if ( i == (groupCount - 1) )
                        {
                            activity.taskNums.add( activity.taskNames.size() );
                            activity.taskNumLabels.add( activity.getString( R.string.auto_task_zero_task, activity.taskNames.size() ) );

                            int points = 0;

                            for ( int j = 0; j < activity.adPoints.size(); ++j )
                            {
                                points += activity.adPoints.get( j );
                            }

                            activity.taskPoints.add( points );

                            if ( i == 0 )
                            {
                                activity.selectedPoints = points;
                                activity.selectedTaskNum = 5;
                            }
                        }
                        else
                        {
                            // Earlier groups take the first (i+1)*5 entries. With 12 tasks, i = 1
                            // gives 10 tasks and the sum of the first ten point values.
                            activity.taskNums.add( (i + 1) * 5 );
                            activity.taskNumLabels.add( activity.getString( R.string.auto_task_zero_task, (i + 1) * 5 ) );

                            int points = 0;
                            for ( int j = 0; j < (i + 1) * 5; ++j )
                            {
                                points += activity.adPoints.get( j );
                            }

                            activity.taskPoints.add( points );

                            // The first group of five tasks becomes the default selection and its
                            // points.
                            if ( i == 0 )
                            {
                                activity.selectedPoints = points;
                                activity.selectedTaskNum = 5;
                            }
                        }
                    }
                }
                else
                {
                    // Five or fewer tasks give a single choice holding all of them, which is also
                    // selected. If every offer was installed, this is a choice of 0 tasks and 0
                    // points.
                    activity.taskNums.add( activity.taskNames.size() );
                    activity.taskNumLabels.add( activity.getString( R.string.auto_task_zero_task, activity.taskNames.size() ) );

                    int points = 0;
                    for ( int j = 0; j < activity.adPoints.size(); ++j )
                    {
                        points += activity.adPoints.get( j );
                    }

                    activity.taskPoints.add( points );
                    activity.selectedTaskNum = activity.taskNames.size();
                    activity.selectedPoints = points;
                }

                // 1001 is sent even when every offer was already installed.
                activity.loadHandler.sendEmptyMessage( 1001 );
            }
            else
            {
                activity.loadHandler.sendEmptyMessage( 1002 );
            }
        }
    }

    @Override
    public void getAdListFailed( String reason )
    {
        DebugLog.warn( "showOrUpdateDianjoyOffer getAdListFailed", reason );
        activity.loadHandler.sendEmptyMessage( 1002 );
    }
}
