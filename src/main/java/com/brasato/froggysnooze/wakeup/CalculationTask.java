/*
 * Addition challenge: two random numbers from 2 to 9 are shown as a sum, and four buttons offer
 * the right total among random wrong ones. setup attaches click handlers once in onCreate, while
 * setupValues writes a new question, correctAnswer and button tags on every resume and after each
 * wrong tap. A handler compares the tapped button's tag with correctAnswer; a match finishes with
 * SNOOZE false, and a miss shows a toast and a new question.
 */
package com.brasato.froggysnooze.wakeup;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.telmero.ui.FrogButton;
import com.brasato.froggysnooze.R;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class CalculationTask extends AbstractWakeTask {

	private static final String TAG = "CALCULATION_TASK";
	private static final Random random = new Random();
	private static final int difficulty = 1;
	private int correctAnswer;

	/**
	 * @param savedInstanceState
	 *            The state
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wakeup_calculation);
		Log.d(TAG, "CALCULATION_TASK launched");
		init();
		setup();
	}

	/**
	 * Raises the resume event
	 * 
	 */
	@Override
	protected void onResume() {
		super.onResume();
		setupValues();
	}

	private void setup() {
		for (int i = 0; i < 4; i++) {
			// Buttons are found by the resource names answer0 to answer3, so the layout must
			// define all four.
			int resId = getResources().getIdentifier("answer" + i, "id",
					getPackageName());
			FrogButton button = (FrogButton) findViewById(resId);
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The tag holds the Integer that setupValues stored for this button.
					int answer = ((Integer) v.getTag()).intValue();
					Log.d(TAG, "answer=" + correctAnswer + " getTag=" + answer);
					if (answer != correctAnswer) {
						Toast.makeText(getBaseContext(),
								getString(R.string.math_wrong),
								Toast.LENGTH_SHORT).show();
						setupValues();
					} else {
						solved();
					}
				}

			});
		}

	}

	/**
	 * Generate a shuffled list of answers containing the correct answer and
	 * distinct random values above 1, below the correct answer * 3 + 17.
	 * 
	 * @param answer
	 *            The correct answer
	 * @param numberToGenerate
	 *            The number of answers wanted
	 * @return the shuffled answers
	 */
	private Integer[] generateAnswerSet(int answer, int numberToGenerate) {
		List<Integer> set = new LinkedList<Integer>();
		set.add(Integer.valueOf(answer));

		int i = 0;
		// Candidates come from nextInt(answer*3+17) and are kept only if above 1 and not yet
		// present; for example, answer 10 gives nextInt(47), so wrong answers fall between 2 and
		// 46. The loop gives up after 99 draws even if the list is still short.
		while (set.size() < numberToGenerate) {
			i++;
			if (i >= 100) {
				// safety check
				break;
			}
			int range = answer * 3 + 17;
			int value = random.nextInt(range);
			if (!set.contains(value) && value > 1) {
				set.add(Integer.valueOf(value));
			}
		}
		Collections.shuffle(set, random);
		return set.toArray(new Integer[set.size()]);
	}

	private void setupValues() {
		// Each number is 2 to 9, so correct answers range from 4 to 18.
		int digit1 = random.nextInt(8) + 2;
		int digit2 = random.nextInt(8) + 2;
		int digit3 = random.nextInt(8) + 2;

		TextView desc = (TextView) findViewById(R.id.desc);

		desc.setText(digit1 + " + " + digit2 + " = ?");

		correctAnswer = digit1 + digit2;
		Log.d(TAG, "answer=" + correctAnswer);
		Integer[] answerSet = generateAnswerSet(correctAnswer, 4);
		for (int i = 0; i < answerSet.length; i++) {
			int resId = getResources().getIdentifier("answer" + i, "id",
					getPackageName());
			FrogButton button = (FrogButton) findViewById(resId);
			button.setText(String.valueOf(answerSet[i]));
			button.setTag(answerSet[i]);
		}
	}

	private void solved() {
		final Intent intent = new Intent();
		intent.putExtra("SNOOZE", false);
		setResult(RESULT_OK, intent);
		finish();

	}

}
