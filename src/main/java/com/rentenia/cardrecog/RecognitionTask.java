/*
 * Runs on the preview's handler for each frame handed over by the frame listener. It reads tuning
 * settings from the default preferences, flips the frame if needed, and calls FindCard. It then
 * either shows the raw result or counts votes over consecutive frames among up to 10 candidate
 * strings, announcing a card once it reaches the mode's threshold and leads the others. The
 * processing flag it shares with PreviewFrameListener keeps at most one frame in work. At the end
 * the buffer is re-queued to the camera.
 */
package com.rentenia.cardrecog;

final class RecognitionTask implements Runnable {
	final CamaraPreview preview;

	RecognitionTask(CamaraPreview sp) {
		preview = sp;
	}

	public final void run() {
		int smoothingAngle;
		int historyCalc;
		int erodeDilateValue;
		int filterImage;
		int templateVerify;
		int sizeVerify;
		boolean cannyEdges;
		boolean supressRed;
		boolean flipResult = false;
		int cardCountType;
		boolean showCardCount;
		int processmodeValue;
		boolean singleProcess;
		boolean updateProcess;
		boolean preflopProcess;
		boolean rawProcess;
		boolean removeDups;
		int singleRecogMax;
		int multiRecogMax;
		int preflopRecogMax;
		int nonRecogMax;
		int i;
		int j;
		int maxCount = 0;
		int secondMaxCount = 0;
		int maxIndex = 0;

		// The preferences are null after onPause, so the task then exits before marking itself as
		// processing.
		if (null == preview.defaultPreferences)
			return;

		// While this is true the frame listener re-queues new frames instead of posting more
		// tasks.
		preview.processing = true;

		// List preferences are stored as strings and parsed; a non-numeric value throws
		// NumberFormatException.
		smoothingAngle = Integer.parseInt(preview.defaultPreferences.getString("smoothing", "3"));
		historyCalc = Integer.parseInt(preview.defaultPreferences.getString("history", "3"));
		int historyExtend = Integer.parseInt(preview.defaultPreferences.getString("historyaccum", "1"));
		erodeDilateValue = Integer.parseInt(preview.defaultPreferences.getString("erodedilatevalue", "1"));
		// Booleans become 0 or 1 because FindCard takes them as ints.
		filterImage = preview.defaultPreferences.getBoolean("filterimage", true) ? 1 : 0;
		templateVerify = preview.defaultPreferences.getBoolean("templateverify", true) ? 1 : 0;
		sizeVerify = preview.defaultPreferences.getBoolean("sizeverify", true) ? 1 : 0;

		processmodeValue = Integer.parseInt(preview.defaultPreferences.getString("processmode",
				"4"));

		// Values 1 to 4 set exactly one flag; any other value leaves all four false, which the
		// code below treats as multi mode.
		singleProcess = processmodeValue == 1;
		updateProcess = processmodeValue == 2;
		preflopProcess = processmodeValue == 3;
		rawProcess = processmodeValue == 4;

		cannyEdges = preview.defaultPreferences.getBoolean("cannyedges", false);
		showCardCount = preview.defaultPreferences.getBoolean("showcardcount", false);
		removeDups = preview.defaultPreferences.getBoolean("removemultidups", true);

		preview.overlay.setExtraVisible(showCardCount);

		supressRed = preview.defaultPreferences.getBoolean("supressred", true);

		cardCountType = Integer.parseInt(preview.defaultPreferences
				.getString("cardcountype", "0"));

		singleRecogMax = Integer.parseInt(preview.defaultPreferences
				.getString("singlerecogmax", "2"));
		multiRecogMax = Integer.parseInt(preview.defaultPreferences
				.getString("multirecogmax", "4"));
		// Integer average of the two thresholds: with the defaults, (2 + 4) / 2 = 3; with 2 and 5
		// it is also 3.
		preflopRecogMax = ((singleRecogMax + multiRecogMax) / 2);
		nonRecogMax = Integer.parseInt(preview.defaultPreferences.getString("nonrecogmax", "3"));

		if (preview.flipNeeded) {
			preview.flipFrame();
			flipResult = true;
		}

		String foundCard = preview.FindCard(preview.frameWidth, preview.frameHeight,
				smoothingAngle, historyCalc, historyExtend, cannyEdges ? 1 : 0,
				erodeDilateValue, filterImage, templateVerify, sizeVerify,
				supressRed ? 1 : 0, flipResult ? 1 : 0,
				preview.frameBuffer);

		preview.result = foundCard;

		// A result is accepted when raw or multi mode gives a non-empty string, or single and
		// update modes give a valid result. In preflop mode the last clause also replaces result
		// with the output of toPreflopHand and accepts it when that is non-null.
		if ((rawProcess && preview.result.length() != 0)
				|| ((singleProcess || updateProcess) && CamaraPreview
						.isValidResult(preview.result))
				|| (!singleProcess && !updateProcess && !preflopProcess
						&& !rawProcess && preview.result.length() != 0)
				|| (!singleProcess && !updateProcess && !rawProcess && preflopProcess && null != (preview.result = CamaraPreview
						.toPreflopHand(preview.result))))

		{
			if (!singleProcess && !updateProcess && !preflopProcess
					&& !rawProcess && removeDups)
				preview.result = CamaraPreview.removeDuplicates(preview.result);

			// Only the first half of the string is kept, e.g. a 4-character result keeps its first
			// 2 characters.
			if (singleProcess || updateProcess)
				preview.result = preview.result.substring(0, preview.result.length() / 2);

			// Raw mode shows the result directly, the other modes collect
			// votes until one card wins
			if (rawProcess) {
				OverlayView.setTitle(preview.result);
				preview.overlay.setTextVisibility(true, false);
			} else if (!preview.announced) {
				// A counted hit restarts the miss run used by the branch below.
				preview.missCount = 0;

				// Go through list of cards recognized, if names match increment
				// count.
				for (j = 0; j < preview.numCandidates; j++) {
					if (preview.candidates[j] != null
							&& preview.result.equals(preview.candidates[j])) {
						preview.candidateCounts[j]++;
						break;
					}
				}

				// If card is not in list and list is not full add new item to
				// list.
				if (j == preview.numCandidates && preview.numCandidates < 10) {
					preview.candidates[preview.numCandidates] = preview.result;
					preview.candidateCounts[preview.numCandidates] = 1;
					preview.numCandidates++;
				}

				// Check the list for card with highest count and second highest
				for (i = 0; i < preview.numCandidates; i++) {
					if (preview.candidateCounts[i] > maxCount) {
						secondMaxCount = maxCount;
						maxCount = preview.candidateCounts[i];
						maxIndex = i;
					} else if (preview.candidateCounts[i] > secondMaxCount) {
						secondMaxCount = preview.candidateCounts[i];
					}
				}

				// If the most frequent card reached the threshold of the mode
				// and leads the others, speak it and update the display
				if ((!singleProcess && !updateProcess && !preflopProcess
						&& maxCount >= multiRecogMax && maxCount > secondMaxCount)
						|| (!singleProcess && !updateProcess && preflopProcess
								&& maxCount >= preflopRecogMax && maxCount > secondMaxCount)
						|| ((singleProcess || updateProcess)
								&& maxCount >= singleRecogMax && maxCount > secondMaxCount)) {

					preview.speakCard(preview.candidates[maxIndex]);
					preview.storeCard(preview.candidates[maxIndex]);
					preview.announced = true;

					OverlayView.setExtraText(null);

					// Single or multi mode with showCardCount also shows the count of the chosen
					// type. Update mode toggles the card in the shared updateCards string: it is
					// appended if absent, and removed with replace if contained.
					if ((singleProcess || (!updateProcess && !preflopProcess))
							&& showCardCount) {
						OverlayView.setExtraText("Count is "
								+ preview.cardCounts[cardCountType]);
						OverlayView.setTitle(preview.candidates[maxIndex]);
					} else if (!updateProcess)
						OverlayView.setTitle(preview.candidates[maxIndex]);
					else if (updateProcess) {
						if (CamaraPreview.updateCards == null)
							CamaraPreview.updateCards = preview.candidates[maxIndex];
						else if (CamaraPreview.updateCards.contains(preview.candidates[maxIndex]))
							CamaraPreview.updateCards = CamaraPreview.updateCards.replace(
									preview.candidates[maxIndex], "");
						else
							CamaraPreview.updateCards += preview.candidates[maxIndex];
						OverlayView.setTitle(CamaraPreview.updateCards);
					}

					// Preflop shows three info lines built from the handOdds row for the hand,
					// columns 0 to 8 labelled 2 to 10.
					if (preflopProcess) {
						preview.overlay.setTextVisibility(true, true);
						int index = preview.handIndex(preview.candidates[maxIndex]);

						String line1 = "2:" + preview.handOdds[index][0] + "% 3:"
								+ preview.handOdds[index][1] + "% 4:"
								+ preview.handOdds[index][2] + "%";
						String line2 = "5:" + preview.handOdds[index][3] + "% 6:"
								+ preview.handOdds[index][4] + "% 7:"
								+ preview.handOdds[index][5] + "%";
						String line3 = "8:" + preview.handOdds[index][6] + "% 9:"
								+ preview.handOdds[index][7] + "% 10:"
								+ preview.handOdds[index][8] + "%";

						OverlayView.setInfoLine1(line1);
						OverlayView.setInfoLine2(line2);
						OverlayView.setInfoLine3(line3);
					} else
						preview.overlay.setTextVisibility(true, false);
				}

			}
		}

		// Nothing recognized: in raw mode clear the recognized string list
		// at once, otherwise after a certain number of misses
		else if (rawProcess || ++preview.missCount == nonRecogMax) {
			for (i = 0; i < 10; i++) {
				preview.candidates[i] = null;
				preview.candidateCounts[i] = 0;
			}
			preview.numCandidates = 0; // number of strings recognized
			preview.announced = false;
			// Update and preflop modes keep their displayed text across the reset.
			if (!updateProcess && !preflopProcess)
				preview.overlay.setTextVisibility(false, false);
		}

		if (!CamaraPreview.skipTiming) {
			preview.endTime = System.currentTimeMillis();
			// Whole seconds since the start time set after autofocus; integer division truncates,
			// so 1999 ms counts as 1.
			preview.elapsed = (preview.endTime - preview.startTime) / 1000;
			preview.totalElapsed += preview.elapsed;
			preview.frameCount++;
		}

		// Re-queuing the buffer lets the camera keep delivering frames; processing is cleared
		// last, so no new task is posted before the buffer is back.
		preview.camera.addCallbackBuffer(preview.frameBuffer);
		preview.processing = false;
	}
}
