package app.alipay;

/**
 * The pay SDK's answer "resultStatus={..};result={..};memo={..}"; resultStatus 9000 is paid,
 * 8000 still being confirmed.
 */
public class PayResult {

    private String resultStatus;

    public PayResult(String rawResult) {
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus=")) {
                resultStatus = part.substring(part.indexOf('{') + 1, part.lastIndexOf('}'));
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
