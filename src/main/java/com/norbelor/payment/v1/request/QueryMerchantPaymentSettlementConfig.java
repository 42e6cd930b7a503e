/*
 * Carries paging limits and a filter for a merchant payment settlement query, in a form JAXB can
 * name through @XmlType. The outer class gets Lombok getters, while its three setters are written
 * out by hand. The nested filter holds optional ids, date bounds and text tags, and every field
 * starts as null. Because filterDto starts as an empty filter, callers can set filter fields at
 * once without building one first.
 */
package com.norbelor.payment.v1.request;

import java.io.Serializable;
import java.util.Date;

import javax.xml.bind.annotation.XmlType;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@XmlType(name = "QueryMerchantPaymentSettlementConfig")
public class QueryMerchantPaymentSettlementConfig implements Serializable {
    /**
     * Null means no value was given; nothing in this class checks its range.
     */
    private Integer limitFirst = null;
    private Integer limitCount = null;
    /**
     * Starts as an empty filter, so getFilterDto() returns a usable object until setFilterDto
     * replaces it.
     */
    private FilterMerchantPaymentSettlementDto filterDto = new FilterMerchantPaymentSettlementDto();


    /**
     * Takes the argument as given, so passing null replaces the default filter and getFilterDto()
     * then returns null.
     */
    public void setFilterDto(FilterMerchantPaymentSettlementDto filterDto) {
        this.filterDto = filterDto;
    }


    public void setLimitCount(Integer limitCount) {
        this.limitCount = limitCount;
    }


    public void setLimitFirst(Integer limitFirst) {
        this.limitFirst = limitFirst;
    }


    /**
     * Lombok does not generate an accessor that the class already declares, so the hand-written
     * getters and setters below are the ones in use. The no-arg constructor leaves every field
     * null, which stands for "no condition" on that field.
     */
    @Getter
    @Setter
    @NoArgsConstructor(force = true)
    @XmlType(name = "FilterMerchantPaymentSettlementDto")
    public static class FilterMerchantPaymentSettlementDto implements Serializable {
        private Long providerId;
        private Long merchantId;
        private Long customerId;
        private Long settlementInputId;
        /**
         * The settlementFrom/settlementTo and paymentFrom/paymentTo pairs are independent Date
         * bounds, and either end may stay null.
         */
        private Date settlementFrom;
        private Date settlementTo;
        private Date paymentFrom;
        private Date paymentTo;
        /**
         * These strings are stored as given; no trimming or case folding happens here.
         */
        private String providerStatus;
        private String providerTag;
        private String merchantTag;

        public Long getProviderId() {
            return providerId;
        }

        public void setProviderId(Long providerId) {
            this.providerId = providerId;
        }

        public Long getMerchantId() {
            return merchantId;
        }

        public void setMerchantId(Long merchantId) {
            this.merchantId = merchantId;
        }

        public Long getCustomerId() {
            return customerId;
        }

        public void setCustomerId(Long customerId) {
            this.customerId = customerId;
        }

        public Long getSettlementInputId() {
            return settlementInputId;
        }

        public void setSettlementInputId(Long settlementInputId) {
            this.settlementInputId = settlementInputId;
        }

        public Date getSettlementFrom() {
            return settlementFrom;
        }

        public void setSettlementFrom(Date settlementFrom) {
            this.settlementFrom = settlementFrom;
        }

        public Date getSettlementTo() {
            return settlementTo;
        }

        public void setSettlementTo(Date settlementTo) {
            this.settlementTo = settlementTo;
        }

        public Date getPaymentFrom() {
            return paymentFrom;
        }

        public void setPaymentFrom(Date paymentFrom) {
            this.paymentFrom = paymentFrom;
        }

        public Date getPaymentTo() {
            return paymentTo;
        }

        public void setPaymentTo(Date paymentTo) {
            this.paymentTo = paymentTo;
        }

        public String getProviderStatus() {
            return providerStatus;
        }

        public void setProviderStatus(String providerStatus) {
            this.providerStatus = providerStatus;
        }

        public String getProviderTag() {
            return providerTag;
        }

        public void setProviderTag(String providerTag) {
            this.providerTag = providerTag;
        }

        public String getMerchantTag() {
            return merchantTag;
        }

        public void setMerchantTag(String merchantTag) {
            this.merchantTag = merchantTag;
        }
    }
}
