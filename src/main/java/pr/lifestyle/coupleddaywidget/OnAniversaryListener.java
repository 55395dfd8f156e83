package pr.lifestyle.coupleddaywidget;

interface OnAniversaryListener {
    /**
     * The result codes are decided by whoever implements this.
     */
    void onResult(int result);      // 호출 결과에 따른 처리
}
