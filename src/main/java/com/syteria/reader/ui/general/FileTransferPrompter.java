/*
 * Declares a three-valued transfer choice and a callback that reports it with a remember flag.
 */
package com.syteria.reader.ui.general;

public class FileTransferPrompter {

	public enum FlowChargingTransferChoice {
		Default, Transfer, NoTransfer,
	}

	public interface IFileTransferChoiceListener {
		void onChoice(boolean rememberChoice, FlowChargingTransferChoice choice);
	}
}
