/*
 * Holds one record of a submitted report, with its upload date, sync flag, report JSON, answers,
 * uploadedSB, PDF and server response, through public fields and matching getters and setters. The
 * only logic is in the full constructor, which turns the VectorString answers into a plain string.
 * The setters do no checking.
 */
package alpha.xm.android.models;

import alpha.xm.android.services.VectorString;

import java.util.Date;

public class SubmissionLog {
	public String pKey;
	public Date dateUploaded;
	public boolean isSynced;
	public String reportJson;
	public String answers;
	public String uploadedSB;
	public String pdf;

	public String serverResponse;

	/**
	 * Stores every argument as given, except answers, which is kept in its toString() form.
	 */
	public SubmissionLog(String pKey, Date dateUploaded, boolean isSynced,
			String reportJson, VectorString answers, String uploadedSB,
			String pdf, String serverResponse) {
		this.pKey = pKey;
		this.dateUploaded = dateUploaded;
		this.isSynced = isSynced;
		this.reportJson = reportJson;
		// A null answers value becomes an empty string, so records built here never hold null
		// answers.
		this.answers = answers != null ? answers.toString() : "";
		this.uploadedSB = uploadedSB;
		this.pdf = pdf;
		this.serverResponse = serverResponse;
	}

	/**
	 * Leaves every field null and isSynced false until the setters fill them in.
	 */
	public SubmissionLog() {
	}

	public String getServerResponse() {
		return serverResponse;
	}

	public void setServerResponse(String serverResponse) {
		this.serverResponse = serverResponse;
	}

	public String getpKey() {
		return pKey;
	}

	public void setpKey(String pKey) {
		this.pKey = pKey;
	}

	public Date getDateUploaded() {
		return dateUploaded;
	}

	public void setDateUploaded(Date dateUploaded) {
		this.dateUploaded = dateUploaded;
	}

	public boolean isSynced() {
		return isSynced;
	}

	public void setSynced(boolean isSynced) {
		this.isSynced = isSynced;
	}

	public String getReportJson() {
		return reportJson;
	}

	public void setReportJson(String reportJson) {
		this.reportJson = reportJson;
	}

	public String getAnswers() {
		return answers;
	}

	public void setAnswers(String answers) {
		this.answers = answers;
	}

	public String getUploadedSB() {
		return uploadedSB;
	}

	public void setUploadedSB(String uploadedSB) {
		this.uploadedSB = uploadedSB;
	}

	public String getPdf() {
		return pdf;
	}

	public void setPdf(String pdf) {
		this.pdf = pdf;
	}
}
