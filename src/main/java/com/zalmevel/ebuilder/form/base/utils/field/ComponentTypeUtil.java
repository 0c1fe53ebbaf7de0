/*
 * Maps a form component key to a coarse category name (Text, Box, ImageFile, DataTime, HrmBrowser,
 * Browser or Other) and separately tests whether a key is in the text group. Matching is exact and
 * case-sensitive, so keys such as radioboximg and ImageRadioBox are listed separately.
 */
package com.zalmevel.ebuilder.form.base.utils.field;

public class ComponentTypeUtil {

	public static String getFieldRealType(String componentType) {

		// Switching on a String throws NullPointerException when componentType is null, so callers
		// must pass a non-null key.
		switch (componentType) {
		case "Text":
		case "TextArea":
		case "NumberComponent":
		case "Money":
		case "Email":
		case "Mobile":
		case "Phone":
		case "IDCard":
			return "Text";

		case "RadioBox":
		case "CheckBox":
		case "Select":
		case "ComboSelect":
		case "radioboximg":
		case "checkboximg":
		case "ImageCheckBox":
		case "ImageRadioBox":
			return "Box";

		case "ImageComponent":
		case "FileComponent":
			return "ImageFile";

		case "DateComponent":
		case "DateInterval":
		case "TimeComponent":
			return "DataTime";

		case "Department":
		case "Employee":
			return "HrmBrowser";

		case "Mainline":
		case "Task":
		case "Document":
		case "Workflow":
		case "FormComponent":
		case "CustomerComponent":
		case "ContactComponent":
		case "ChanceComponent":
		case "ProductionComponent":
		case "ContractComponent":
		case "AgendaComponent":
		case "ModuleComponent":
		case "ClueComponent":
		case "OrderComponent":
		case "WorkreportComponent":
		case "CompetitorComponent":
		case "KpiFlowComponent":
		case "PaaS":
		case "Ebuilder":
		case "QuoteComponent":
		case "DataSource":
		case "AttendComponent":
			return "Browser";

		case "TreeSelect":
		case "Option":
		case "MatrixComponent":
		case "SerialNumber":
		case "PositionComponent":
		case "SignatureComponent":
		case "ProgressBar":
		case "score":
			return "Other";
		// Unknown keys yield an empty string rather than a category.
		default:
			return "";

		}
	}

	/**
	 * Checks the same eight keys that getFieldRealType maps to Text; a null key returns false
	 * because equals is called on the literals.
	 */
	public static boolean isTextField(String componentType) {
		if ("Text".equals(componentType) || "TextArea".equals(componentType) || "NumberComponent".equals(componentType)
				|| "Money".equals(componentType) || "Email".equals(componentType) || "Mobile".equals(componentType)
				|| "Phone".equals(componentType) || "IDCard".equals(componentType)) {
			return true;
		}
		return false;
	}
}
