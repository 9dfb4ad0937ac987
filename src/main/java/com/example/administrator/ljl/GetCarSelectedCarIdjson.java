/*
 * Carries one car id string through a getter and setter.
 */
package com.example.administrator.ljl;

class GetCarSelectedCarIdjson {
    private String CarId;

    public String getCarId() {
        return CarId;
    }

    public void setCarId(String carId) {
        CarId = carId;
    }
}
