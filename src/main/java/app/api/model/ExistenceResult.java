/*
 * Extends BaseResponse and adds one isExist flag, which is false unless set.
 */
package app.api.model;

public class ExistenceResult extends BaseResponse {
    boolean isExist;

    public boolean isExist() {
        return isExist;
    }
}
